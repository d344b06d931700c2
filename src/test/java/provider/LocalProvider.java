package provider;

import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.base.DatabaseHelper;
import app.events.sync.EventsSyncService;
import android.content.ContentResolver;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import unique.packagename.features.avatar.AvatarManager;
import android.provider.Settings;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;
import unique.packagename.VippieApplication;

/**
 * Test rule: runs the provider stand-in on loopback and points the app at it the way the region
 * choice does (the stored web_server_url and the running config's base URL), and the online shop's
 * shop_server_url and the store purchases' billing_server_url too. It also gives the device the
 * ANDROID_ID that every real device has and Robolectric leaves unset.
 */
public class LocalProvider extends ExternalResource {
  public ProviderServer server;

  @Override
  protected void before() throws Throwable {
    // A device starts each test's app in a fresh process: no settings left from an earlier test,
    // and unbinding a service does not call onServiceDisconnected.
    SettingsManagerImpl.instance = null;
    AvatarManager.getInstance().database = DatabaseHelper.database;
    shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "3f2a9c41d7e8b605");
    server = new ProviderServer(0).start();
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("web_server_url", server.baseUrl());
    settings.setString("shop_server_url", server.shopUrl());
    settings.setString("billing_server_url", server.billingUrl());
    settings.saveSettings();
    VippieApplication.getAppState().baseUrl = server.baseUrl();
  }

  @Override
  protected void after() {
    // A device ends the app's process with the test. Here the app's threads outlive it: the event
    // senders stop watching the events table (a change in the next test would start a sync with
    // this test's application), and a sync still running finishes first and writes nothing into
    // the next test's database.
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    if (EventSyncManager.registered) {
      resolver.unregisterContentObserver(EventSyncManager.syncObserver);
      EventSyncManager.syncHandler.getLooper().quit();
      EventSyncManager.registered = false;
    }
    if (NetworkAwareSyncManager.started) {
      resolver.unregisterContentObserver(NetworkAwareSyncManager.syncObserver);
      NetworkAwareSyncManager.syncHandler.getLooper().quit();
      NetworkAwareSyncManager.started = false;
    }
    EventsSyncService.SyncHandler sync = EventsSyncService.handler;
    if (sync != null) {
      sync.removeMessages(0);
      CountDownLatch idle = new CountDownLatch(1);
      try {
        if (sync.post(idle::countDown)) idle.await(30, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // The screens of this test stay registered on the app's event bus: an upload's progress in
    // the next test would redraw their chats, whose image rows save their old copies into the
    // next test's events table (the same row ids). A new process starts with a new bus.
    ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    server.stop();
  }

  /**
   * Runs the main looper while the app's threads talk to the provider, until done holds (at most
   * 30 s). Unlike Chats.waitUntil and SystemContacts.until it leaves the emulated clock where it is:
   * the sign-up tests time out when the clock moves on while they wait.
   */
  public static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no answer in 30 s");
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
