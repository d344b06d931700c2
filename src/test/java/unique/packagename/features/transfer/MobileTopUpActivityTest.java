/*
 * Walks the mobile top-up screens: number entry, the amounts looked up for that number, the
 * summary, and the top-up itself. The activity swaps fragments in currentFragment, and the test
 * waits or idles the main looper after each step before casting it. Confirming with no money must
 * show the failure toast and stay on the same summary. Confirming again after a credit moves to
 * the transfer summary.
 */
package unique.packagename.features.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.topup.ui.AmountSelectFragment;
import app.topup.ui.NumberEntryFragment;
import app.topup.ui.TopUpSummaryFragment;
import app.topup.ui.TransferSummaryFragment;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import unique.packagename.features.MoneyTests;

/** D5: mobile top-up: number, lookup of amounts, summary, MobileTopUp.Do (unpaid without money). */
@RunWith(RobolectricTestRunner.class)
public class MobileTopUpActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void topsUpTheNumberOnlyWhenTheAccountHasMoney() {
    MoneyTests.signIn(provider);
    MobileTopUpActivity activity = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
    NumberEntryFragment entry = (NumberEntryFragment) activity.currentFragment;
    entry.numberField.setText("+44 7700 900123");
    entry.proceedButton.performClick();
    // The lookup is asynchronous, and the fragment's view is used next, so both must be there.
    until(() -> activity.currentFragment instanceof AmountSelectFragment && activity.currentFragment.getView() != null);

    AmountSelectFragment amounts = (AmountSelectFragment) activity.currentFragment;
    // Spaces and the '+' of "+44 7700 900123" are gone in the shown number.
    assertEquals("447700900123", amounts.numberText.getText().toString());
    assertEquals(3, amounts.amountList.getAdapter().getCount());
    // Row 1 of the three amounts is the one the summary shows as "10.0 EUR".
    shadowOf(amounts.amountList).performItemClick(1);
    amounts.confirmButton.performClick();
    // Lets the fragment change posted by confirm take effect before currentFragment is cast.
    shadowOf(Looper.getMainLooper()).idle();
    TopUpSummaryFragment summary = (TopUpSummaryFragment) activity.currentFragment;
    assertEquals("10.0 EUR", ((TextView) summary.getView().findViewById(R.id.summary_dest_amount)).getText().toString());

    View confirm = summary.getView().findViewById(R.id.confirm);
    confirm.performClick();
    assertTrue(activity.progressDialog.isShowing()); // covers confirm while the top-up is on its way
    String failed = activity.getString(R.string.transfer_failed);
    // The account starts at zero, so the top-up is refused and the failure toast is awaited.
    until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    // A refused top-up keeps the same summary fragment, and the dialog is dismissed.
    assertSame(summary, activity.currentFragment);
    assertFalse(activity.progressDialog.isShowing());

    provider.server.credit(MoneyTests.LOGIN, 20);
    // The same confirm view can be clicked again because the summary fragment was kept.
    confirm.performClick();
    until(() -> activity.currentFragment instanceof TransferSummaryFragment);
    assertEquals(activity.getString(R.string.transfer_succes), ShadowToast.getTextOfLatestToast());
  }
}
