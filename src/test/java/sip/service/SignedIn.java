package sip.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsStore;
import app.account2.SettingsManagerImpl;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.sip.SipManager2;
import app.sip.registration.AbstractSipManager;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import provider.LocalProvider;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.sip.SipManager;

/** Test support: a signed-in account (stored as sign-in stores it) and the SIP registration the app makes. */
public final class SignedIn {
  private SignedIn() {}

  public static void account(LocalProvider provider, String login) {
    provider.server.addUser(login, "pw1", "48500100200");
    SettingsStore s = SettingsManagerImpl.getInstance().settingsStore;
    s.setString("settings_key_user_name", login);
    s.setString("settings_key_password", "pw1");
    s.setString("settings_key_display_name", login);
    s.setString("settings_key_country_code", "48");
    s.setString("settings_key_country_iso", "PL");
    s.saveSettings();
    SharedProfileEditor editor = (SharedProfileEditor) ProfileManager.getCurrentProfile().edit();
    editor.editor.putString(MyProfileEntry.LOGIN.name(), login);
    editor.editor.commit();
    AppAccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), login, "pw1", "pw1");
    // a device always has an ANDROID_ID (CommonUtils's device id loops without one); Robolectric's is empty
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
    // a phone: earpiece and speaker
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature("android.hardware.telephony", true);
    // the device plays the app's tones (ringing, ringback)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /** Signs in and lets the app register, as it does when a screen comes to the front. */
  public static void registered(LocalProvider provider, String login) throws InterruptedException {
    account(provider, login);
    VippieApplication.triggerRegister();
    waitFor(() -> ((AbstractSipManager) SipManager.getInstance()).registered && SipManager2.initialized
        && SipManager2.isRegistered() && provider.server.sipServer.equals(SipManager2.domain));
  }

  /** Runs the main looper (and lets the app's threads run) until done, at most 20 s. */
  public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
    Thread.sleep(50);
    shadowOf(Looper.getMainLooper()).idle();
    return done.getAsBoolean();
  }
}
