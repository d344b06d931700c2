/*
 * Robolectric tests that drive the settings list and its preference screens against the local
 * provider server that the LocalProvider rule starts. The helpers sign in by storing credentials,
 * pump the main looper while the app's background tasks talk to the server, and open screens
 * either by clicking a list header or by launching SettingsActivity straight on one fragment.
 * Preferences are toggled by item position, so the assertions depend on the order of each screen's
 * entries.
 */
package unique.packagename.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.widget.ListAdapter;
import android.widget.ListView;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import com.cloudphone.xwebphone.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import provider.LocalProvider;
import unique.packagename.codec.CodecActivity;
import unique.packagename.features.qrCode.LoginViaQrCodeActivity;
import unique.packagename.datausage.DataUsageActivity;
import unique.packagename.settings.cert.DtlsKeyStoreActivity;
import unique.packagename.settings.profile.SettingsProfileActivity;
import unique.packagename.util.LogCollectorInputActivity;
import unique.packagename.features.profile.UserDidNumberActivity;

/** I1: the settings list and its screens (caller ID, notifications, voicemail, SIP, video). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  /**
   * Started before each test, this rule points web_server_url at its own loopback server; the
   * voicemail and SIP screens send their requests there.
   */
  @Rule public LocalProvider provider = new LocalProvider();

  @Before
  public void greetingsPlay() {
    // the host's media player: any greeting URL is a one-second recording
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /**
   * The server and the settings store get the same login and password, so the app's requests are
   * accepted. Unlike Chats.signIn, it creates no system account and no SIP registration.
   */
  static void signIn(LocalProvider provider) {
    provider.server.addUser("alice", "secret", "48500100200");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", "alice");
    settings.setString("settings_key_password", "secret");
    settings.saveSettings();
  }

  /**
   * The condition is checked before each round, so a condition that already holds returns at once.
   * Each round moves the emulated clock 50 ms and then sleeps 10 ms so worker threads can reach
   * the server. Failing after 10 s of wall time turns a hang into an AssertionError.
   */
  static void waitUntil(BooleanSupplier done) {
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

  /** Clicks a header of the settings list; the screen it starts, if any. */
  static Intent clickHeader(SettingsActivity activity, String title) {
    // Titles are resolved from resources and matched with contentEquals, so they must equal the
    // English text exactly.
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      PreferenceActivity.Header h = (PreferenceActivity.Header) adapter.getItem(i);
      if (title.contentEquals(h.getTitle(activity.getResources()))) {
        list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        // Idling runs the click's posted work before the started intent is read;
        // getNextStartedActivity consumes it, so each call sees only its own click. It returns
        // null for a header that swaps a fragment in place.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
      }
    }
    throw new AssertionError("no header " + title);
  }

  /** Opens one settings screen the way a header click does, and returns its fragment. */
  @SuppressWarnings("unchecked")
  static <T extends PreferenceFragment> T openScreen(Class<T> screen) {
    // With EXTRA_NO_HEADERS the activity shows only the named fragment, which is why the cast of
    // getFragments().get(0) finds it.
    Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName())
        .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return (T) activity.getFragmentManager().getFragments().get(0);
  }

  @Test
  public void headersOpenTheirScreensAndCallerIdBecomesDisplayName() {
    // Started without extras, the activity shows the header list.
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    List<String> titles = new ArrayList<>();
    ListAdapter adapter = activity.getListView().getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      titles.add(String.valueOf(((PreferenceActivity.Header) adapter.getItem(i)).getTitle(activity.getResources())));
    }
    assertFalse(titles.contains("Callthrough"));
    assertTrue(titles.contains("Voicemail"));

    assertEquals(SettingsNotificationsActivity.class.getName(),
        clickHeader(activity, "Notifications").getComponent().getClassName());
    Intent callerId = clickHeader(activity, "Caller ID");
    assertEquals(UserDidNumberActivity.class.getName(), callerId.getComponent().getClassName());
    // The result intent carries the number as its action; the activity is expected to store that
    // action as the display name.
    shadowOf(activity).receiveResult(callerId, Activity.RESULT_OK, new Intent("+442030000001"));
    assertEquals("+442030000001", SettingsManagerImpl.getInstance().getDisplayName());

    // Parallel arrays: the title at index i must start the screen at index i.
    String[] titles2 = {"Settings profiles", "DTLS certificate", "Web login", "Storage usage", "Send logs"};
    Class<?>[] screens = {SettingsProfileActivity.class, DtlsKeyStoreActivity.class,
        LoginViaQrCodeActivity.class, DataUsageActivity.class, LogCollectorInputActivity.class};
    for (int i = 0; i < screens.length; i++) {
      assertEquals(screens[i].getName(), clickHeader(activity, titles2[i]).getComponent().getClassName());
    }

    // This header starts no activity; its fragment replaces the list in the same activity, as the
    // next line checks.
    clickHeader(activity, "Contacts synchronization");
    assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof SettingsActivity.ContactSyncPreferences);
  }

  @Test
  public void voicemailScreenLoadsAndSavesTheProviderSettings() {
    signIn(provider);
    SettingsActivity.VoiceMailPreferences screen = openScreen(SettingsActivity.VoiceMailPreferences.class);
    // voicemailTask is null once the load from the server has ended, so the preferences below hold
    // the server's values: voicemail on and no e-mail, which shows as "Set e-mail".
    waitUntil(() -> screen.voicemailTask == null);
    CheckBoxPreference enable = (CheckBoxPreference) screen.findPreference("settings_key_voicemail_enable");
    EditTextPreference email = (EditTextPreference) screen.findPreference("settings_key_voicemail_email");
    assertTrue(enable.isChecked());
    assertEquals("Set e-mail", String.valueOf(email.getSummary()));

    // the user types an address, then switches voicemail off: each change is saved at once
    screen.getPreferenceScreen().onItemClick(null, null, 1, 0);
    email.getEditText().setText("bob@example.com");
    ((AlertDialog) email.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("bob@example.com", String.valueOf(email.getSummary()));
    // The save started by the dialog must end before the next click starts another task.
    waitUntil(() -> screen.voicemailTask == null);
    screen.getPreferenceScreen().onItemClick(null, null, 0, 0);
    assertFalse(enable.isChecked());
    waitUntil(() -> screen.voicemailTask == null);

    // A new activity loads the settings again, so these checks see what the two earlier saves left
    // behind, not the old screen's state.
    SettingsActivity.VoiceMailPreferences again = openScreen(SettingsActivity.VoiceMailPreferences.class);
    waitUntil(() -> again.voicemailTask == null);
    assertFalse(((CheckBoxPreference) again.findPreference("settings_key_voicemail_enable")).isChecked());
    assertEquals("bob@example.com", String.valueOf(again.findPreference("settings_key_voicemail_email").getSummary()));
  }

  @Test
  public void sipScreenShowsTheAccountAndVideoScreenOpensCodecs() {
    signIn(provider);
    SettingsActivity.SipPreferences sip = openScreen(SettingsActivity.SipPreferences.class);
    assertEquals("alice", String.valueOf(sip.findPreference("settings_key_user_name").getSummary()));

    SettingsActivity.ScreenVideoPreferences video = openScreen(SettingsActivity.ScreenVideoPreferences.class);
    // Bitrate starts disabled; clicking the entry at position 2 enables it, and position 4 starts
    // the codec screen.
    assertFalse(video.findPreference("settings_key_video_bitrate").isEnabled());
    video.getPreferenceScreen().onItemClick(null, null, 2, 0);
    assertTrue(video.findPreference("settings_key_video_bitrate").isEnabled());
    video.getPreferenceScreen().onItemClick(null, null, 4, 0);
    Intent codecs = shadowOf(video.getActivity()).getNextStartedActivity();
    assertEquals(CodecActivity.class.getName(), codecs.getComponent().getClassName());
    // The codec screen is told which codecs to list through the codecs_type extra.
    assertEquals("VIDEO", codecs.getStringExtra("codecs_type"));
  }

  @Test
  public void contactsSyncUploadIsKeptOnTheAccountAndSyncsAtOnce() {
    Context app = RuntimeEnvironment.getApplication();
    // The account is added with the app's account type, because the upload choice is stored as
    // user data on that account.
    Account account = new Account("alice", app.getString(R.string.account_type));
    AccountManager.get(app).addAccountExplicitly(account, "secret", null);
    SettingsActivity.ContactSyncPreferences sync = openScreen(SettingsActivity.ContactSyncPreferences.class);
    assertFalse(((CheckBoxPreference) sync.findPreference("settings_key_contact_sync_upload_enable")).isChecked());

    // One click must both store "true" on the account and request a sync on the contacts authority
    // right away.
    sync.getPreferenceScreen().onItemClick(null, null, 0, 0);
    assertEquals("true", AccountManager.get(app).getUserData(account, "contacts_sync_upload_contact_enable"));
    assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0);

    // the system screen: with the contacts permissions, switching sync on restarts the app
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    SettingsActivity.SystemPreferences system = openScreen(SettingsActivity.SystemPreferences.class);
    // Both the stored setting and the check box are forced off, so the click below always switches
    // sync on.
    SettingsManagerImpl.getInstance().setContactsSyncEnabled(false);
    ((CheckBoxPreference) system.findPreference("settings_contacts_sync_enable")).setChecked(false);
    system.getPreferenceScreen().onItemClick(null, null, 0, 0);
    assertTrue(SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_contacts_sync_enable").getBoolean());
    // A finishing activity is the visible sign of the restart.
    assertTrue(system.getActivity().isFinishing());
  }

  @Test
  public void switchingContactsSyncOffKeepsItOffWithoutARestart() {
    Context app = RuntimeEnvironment.getApplication();
    AccountManager.get(app).addAccountExplicitly(new Account("alice", app.getString(R.string.account_type)), "secret", null);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    SettingsActivity.SystemPreferences system = openScreen(SettingsActivity.SystemPreferences.class);
    // With the account and both permissions present, the box starts checked, so this click
    // switches sync off.
    assertTrue(((CheckBoxPreference) system.findPreference("settings_contacts_sync_enable")).isChecked());
    system.getPreferenceScreen().onItemClick(null, null, 0, 0);
    assertFalse(SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_contacts_sync_enable").getBoolean());
    // Switching off must leave the activity running.
    assertFalse(system.getActivity().isFinishing());
  }
}
