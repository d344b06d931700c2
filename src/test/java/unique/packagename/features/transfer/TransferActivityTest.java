/*
 * Checks the balance transfer: the send button stays off until a contact is picked from the
 * transfer picker. A refused send keeps the screen open, and a funded one closes it and lowers the
 * balance. The picker's reply is fed back with receiveResult carrying Bob's contact id, instead of
 * running the picker. The second test checks that an empty amount starts nothing.
 */
package unique.packagename.features.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.SystemContacts.until;

import android.app.Activity;
import android.content.Intent;
import app.balance.Balance;
import app.balance.BalanceManager;
import app.core2.AppServices;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import provider.SystemContacts;
import unique.packagename.features.MoneyTests;

/** D5: balance transfer (BalanceTransfer.Do) to a picked contact; refused without money. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  @Test
  public void transfersToThePickedContactOnlyWhatTheAccountHolds() {
    MoneyTests.signIn(provider);
    provider.server.addUser("bob", "pw", "447700900777");
    long bob = SystemContacts.install().addContact("Bob", false, "+44 7700 900777");
    SystemContacts.sync(); // Bob is a buddy now: the picker lists buddies only
    TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
    // Send is off until a contact has been picked.
    assertFalse(activity.sendButton.isEnabled());
    activity.selectButton.performClick();
    // The select button starts the picker for a result; its intent is also the key receiveResult
    // needs below.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(ContactPickerForTransfer.class.getName(), picker.getComponent().getClassName());
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contactId", bob));
    assertTrue(activity.sendButton.isEnabled());

    activity.amountEdit.setText("5");
    activity.sendButton.performClick();
    // With a zero balance the server refuses, and the failure string is formatted with the reason
    // "Not enough money".
    until(() -> activity.getString(R.string.transfer_balance_failed, "Not enough money").equals(ShadowToast.getTextOfLatestToast()));
    // A refused transfer keeps the screen open so the user can retry.
    assertFalse(activity.isFinishing());

    // 12 credited, 5 sent: the balance should settle at 7.
    provider.server.credit(MoneyTests.LOGIN, 12);
    activity.sendButton.performClick();
    until(activity::isFinishing);
    // The success toast is the success string followed directly by the amount, "5".
    assertEquals(activity.getString(R.string.transfer_balance_success) + "5", ShadowToast.getTextOfLatestToast());
    // The app's own cached balance refreshes after the transfer; 12 − 5 gives "€7.00".
    until(() -> {
      Balance b = ((BalanceManager) ((AppServices) AppServices.getInstance()).balanceHandler).balance;
      return b != null && "\u20ac7.00".equals(b.amountText);
    });
  }

  @Test
  public void anEmptyAmountSendsNothing() {
    MoneyTests.signIn(provider);
    provider.server.addUser("bob", "pw", "447700900777");
    long bob = SystemContacts.install().addContact("Bob", false, "+44 7700 900777");
    SystemContacts.sync();
    TransferActivity activity = Robolectric.buildActivity(TransferActivity.class).setup().get();
    activity.selectButton.performClick();
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("contactId", bob));

    activity.amountEdit.setText("");
    activity.sendButton.performClick();
    // An empty amount shows no progress dialog and leaves the screen open, so nothing is sent.
    assertFalse(activity.progressDialog.isShowing());
    assertFalse(activity.isFinishing());
  }
}
