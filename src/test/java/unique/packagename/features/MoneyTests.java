package unique.packagename.features;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;
import app.balance.BalanceManager;
import app.core2.AppServices;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import provider.LocalProvider;

/** Shared steps of the money tests: a signed-in account on the provider stand-in, waiting for answers. */
public final class MoneyTests {
  public static final String LOGIN = "alice";

  private MoneyTests() {}

  /** Makes the account on the stand-in and signs the app in with it; no balance is cached yet. */
  public static void signIn(LocalProvider provider) {
    // the host's part: a device has an ANDROID_ID (without one CommonUtils.getHashedDeviceId recurses)
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41b07d5e68");
    provider.server.addUser(LOGIN, "secret", "48500100200");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", LOGIN);
    settings.setString("settings_key_password", "secret");
    ((AppServices) AppServices.getInstance()).balanceHandler = new BalanceManager();
  }

  /** Runs the main looper while background threads answer, until done holds (at most 10 s). */
  public static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 10 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The message of the last dialog shown, or null when it is gone or has none. */
  public static String dialogMessage() {
    Dialog d = ShadowDialog.getLatestDialog();
    TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
    return message == null ? null : message.getText().toString();
  }
}
