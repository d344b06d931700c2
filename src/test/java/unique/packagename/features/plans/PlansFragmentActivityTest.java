/*
 * Opens the plan list as a signed-in user, waits until the fragment's adapter is set from the
 * server's plans, and checks the single row's texts. It then taps that row and checks that the
 * plan screen starts with the tapped plan in its "key_plan" extra.
 */
package unique.packagename.features.plans;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.plans.ui.PlanListFragment;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D2: the plan list from /pl.ashx getPlans; a tap opens the plan's own screen. */
@RunWith(RobolectricTestRunner.class)
public class PlansFragmentActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void listsTheProvidersPlansAndOpensTheTappedOne() {
    MoneyTests.signIn(provider);
    PlansFragmentActivity activity = Robolectric.buildActivity(PlansFragmentActivity.class).setup().get();
    PlanListFragment fragment = (PlanListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    // The adapter appears only after the plans request returns; reading the list earlier would
    // fail.
    until(() -> fragment.getListAdapter() != null);

    ListView list = fragment.getListView();
    // The server offers exactly one plan, so row 0 is that plan.
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Landline 100", ((TextView) row.findViewById(R.id.plans_row_title)).getText().toString());
    assertEquals("100 minutes to landlines", ((TextView) row.findViewById(R.id.plans_row_description)).getText().toString());
    // The "active" label stays gone for a plan the user does not own.
    assertEquals(View.GONE, row.findViewById(R.id.plans_row_text_active).getVisibility());

    // A tap must hand the whole Plan parcel to the next screen, with its id and discount rate
    // kept.
    shadowOf(list).performItemClick(0);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(PlanInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
    Plan plan = next.getParcelableExtra("key_plan");
    assertEquals(1, plan.planId);
    assertEquals(5.0, plan.discountRate, 0);
  }
}
