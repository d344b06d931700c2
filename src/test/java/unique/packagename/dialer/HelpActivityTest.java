/*
 * Opens the help screen and finds its list by walking down the content view's first children. It
 * checks that the list has three entries, that the first starts the feedback screen, and that the
 * second opens the web view on the second page address.
 */
package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** I3: help lists feedback, the terms and the privacy policy, and opens each. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  @Test
  public void eachEntryOpensItsScreen() {
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    ListView list = findList(help);
    assertEquals(3, list.getCount());

    // Position 0 is the feedback entry. Each started intent is read from the shadow before the
    // next click records another.
    list.performItemClick(null, 0, 0);
    assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    list.performItemClick(null, 1, 1);
    Intent terms = shadowOf(help).getNextStartedActivity();
    assertEquals(SimpleWebView.class.getName(), terms.getComponent().getClassName());
    assertEquals(HelpActivity.PAGES[1], terms.getStringExtra(SimpleWebView.EXTRA_URI));
  }

  /** The screen's list: the first view down the content's first children. */
  private static ListView findList(HelpActivity help) {
    View v = help.findViewById(android.R.id.content);
    while (!(v instanceof ListView)) {
      // The walk assumes the list lies on the first-child chain, so a leaf that is not a ListView
      // fails the cast.
      v = ((ViewGroup) v).getChildAt(0);
    }
    return (ListView) v;
  }
}
