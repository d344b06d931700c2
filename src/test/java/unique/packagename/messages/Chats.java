package unique.packagename.messages;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import app.sip.SipManager2;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;

/** Shared steps of the messaging tests: a signed-in account, waiting, reading the events table. */
public final class Chats {
  public static final String LOGIN = "alice";

  private Chats() {}

  public static void signIn(LocalProvider provider) {
    provider.server.addUser(LOGIN, "secret", "48500100200");
    provider.server.addUser("bob", "secret", "48500100300");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", LOGIN);
    settings.setString("settings_key_password", "secret");
    AppAccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), LOGIN, "secret", "key");
  }

  /** Signs in and waits for the SIP account to register, as the app does once it has an account. */
  public static void signInAndRegister(LocalProvider provider) {
    signIn(provider);
    VippieApplication.triggerRegister();
    waitUntil(SipManager2::isRegistered);
  }

  /** Runs the main looper while background threads work, until done holds (at most 10 s). */
  public static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("not done in 10 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The given columns of the last events row matching where, or null when none does. */
  public static String[] row(String where, String arg, String... columns) {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        EventsContract.ChatEvents.CONTENT_URI, columns, where, new String[] {arg}, "_id")) {
      if (c == null || !c.moveToLast()) return null;
      String[] out = new String[columns.length];
      for (int i = 0; i < out.length; i++) out[i] = c.getString(i);
      return out;
    }
  }
}
