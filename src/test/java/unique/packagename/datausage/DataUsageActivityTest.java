/*
 * Checks that the first page of the storage usage screen lists one direct message and one group
 * message and shows a total of two. Both messages are saved through the event classes before the
 * activity is built. The test then waits until the summary fragment has filled both its list and
 * its count text.
 */
package unique.packagename.datausage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;
import app.datausage.DataUsageFragment;
import com.cloudphone.xwebphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.MessageEventData;

/** I2: storage usage lists the direct and group messages and counts them all. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Sets the number, the current time, a direction and a data1 body, then saves; one helper serves
   * both kinds because both extend EventData.
   */
  private void store(EventData event, String number) {
    event.number = number;
    event.timestamp = System.currentTimeMillis();
    event.direction = 1;
    event.putData("data1", "hi");
    event.save(app, true);
  }

  @Test
  public void messagesOfBothKindsAreListedAndCounted() throws Exception {
    store(new MessageEventData(), "48500100200");
    store(new GroupChatEventData(), "g1001");
    DataUsageActivity activity = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
    DataUsageFragment summary = activity.pagerAdapter.fragments.get(0);
    TextView total = summary.countView;
    // Polls up to 100 times, 50 ms apart (about five seconds), draining the main looper each time,
    // until the count text is set and the list is not empty; the assertions run afterwards even if
    // loading never finished.
    for (int i = 0; i < 100 && (total.getText().length() == 0 || summary.getListAdapter().getCount() == 0); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(2, summary.getListAdapter().getCount());
    // The expected text is the resource string formatted with the count passed as the string "2".
    assertEquals(app.getString(R.string.data_usage_total_messages, "2"), total.getText().toString());
  }
}
