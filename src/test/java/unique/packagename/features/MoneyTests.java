package unique.packagename.features;

import android.app.Dialog;
import android.widget.TextView;
import app.balance.BalanceManager;
import app.core2.AppServices;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;
import provider.SystemContacts;

/** Shared steps of the money tests: a signed-in account on the provider stand-in, the dialog shown. */
public final class MoneyTests {
  public static final String LOGIN = "alice";

  private MoneyTests() {}

  /** Signs the app in with a new account of the stand-in; no balance is cached yet. */
  public static void signIn(LocalProvider provider) {
    SystemContacts.signIn(provider.server, LOGIN, "secret", "48500100200");
    ((AppServices) AppServices.getInstance()).balanceHandler = new BalanceManager();
  }

  /** The message of the last dialog shown, or null when it is gone or has none. */
  public static String dialogMessage() {
    Dialog d = ShadowDialog.getLatestDialog();
    TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
    return message == null ? null : message.getText().toString();
  }
}
