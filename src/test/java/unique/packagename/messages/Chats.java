package unique.packagename.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.ListView;
import org.robolectric.util.ReflectionHelpers;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import app.events.sync.EventsSyncService;
import app.notification.NotificationService;
import app.sip.SipManager2;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;

/** Shared steps of the messaging tests: a signed-in account, waiting, reading the events table. */
public final class Chats {
  public static final String LOGIN = "alice";

  private Chats() {}

  public static void signIn(LocalProvider provider) {
    // the sandbox keeps static state between tests, the process would not: start the sync managers afresh
    EventSyncManager.registered = false;
    NetworkAwareSyncManager.started = false;
    EventsSyncService.started = false;
    EventsSyncService.adapter = null;
    SipManager2.pendingTransactions.clear();
    VippieApplication.baseForeground = false;
    NotificationService.initialized = false;
    provider.server.addUser(LOGIN, "secret", "48500100200");
    provider.server.addUser("bob", "secret", "48500100300");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", LOGIN);
    settings.setString("settings_key_password", "secret");
    settings.saveSettings();
    AppAccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), LOGIN, "secret", "key");
  }

  /** Signs in and waits for the SIP account to register, as the app does once it has an account. */
  public static void signInAndRegister(LocalProvider provider) {
    signIn(provider);
    VippieApplication.triggerRegister();
    waitUntil(SipManager2::isRegistered);
  }

  /** Lets the app finish its first history sync, after which it notifies and syncs on changes. */
  public static void firstSync() {
    android.content.Context app = RuntimeEnvironment.getApplication();
    EventsSyncService.start(app);
    android.accounts.AccountManager am = android.accounts.AccountManager.get(app);
    waitUntil(() -> "true".equals(am.getUserData(AppAccountAuthenticator.getAccount(app),
        "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED")));
  }

  /** Starts what the app starts once it has come to the front: the event senders and the notifications. */
  public static void servicesRunning() {
    android.content.Context context = RuntimeEnvironment.getApplication();
    EventSyncManager.start(context);
    NetworkAwareSyncManager.start(context);
    NotificationService.init(context);
  }

  /** Picks one row of a multi-choice list and taps the action bar item of that id, as a long press and a tap do. */
  public static void act(ListView list, int row, int itemId) {
    list.setItemChecked(row, true);
    ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
    ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
    callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
  }

  /** The position of the first row of a list whose views show the given text. */
  public static int rowOf(ListView list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
    }
    throw new AssertionError("no row shows " + text);
  }

  /** The texts a view and its children show, joined. */
  public static String texts(android.view.View v) {
    if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
    StringBuilder sb = new StringBuilder();
    if (v instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
    }
    return sb.toString();
  }

  /** A post (form or JSON) to the provider as another phone of that user would make it; the reply's body. */
  public static String post(String login, String path, String form) throws java.io.IOException {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
        SettingsManagerImpl.getInstance().settingsStore.settings.get("web_server_url").value + "/" + path + "?l=" + login + "&p=secret").openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    try (java.io.InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
  }

  /** Opens a screen and lets the app settle for the few seconds a user takes to look at it. */
  public static <T extends Activity> T open(Class<T> screen, Intent intent) {
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    return activity;
  }

  /** Runs the main looper while background threads work, until done holds (at most 30 s). */
  public static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("not done in 30 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** How many events rows match where. */
  public static int count(String where, String arg) {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        EventsContract.ChatEvents.CONTENT_URI, new String[] {"_id"}, where, new String[] {arg}, null)) {
      return c == null ? 0 : c.getCount();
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
