/*
 * Launcher activity that shows a splash layout, starts image and SIP services and then decides
 * where the user goes. With no account it posts routeTask at once; with one it starts an
 * AuthTokenThread, and a touch can route straight away. routeToNextScreen either starts the
 * add-account flow, lets a deep link take over, or calls openTabsScreen, which starts the sync and
 * notification services and opens the intro screen on first run or the tabs otherwise, finishing
 * this activity each time. The static helpers take the Main instance to drive contact and event
 * syncing, and syncReceiver marks a contact sync in progress.
 */
package unique.packagename;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;

import app.logging.AppLogger;

import app.base.AccountRemovedCallback;
import app.base.AuthTokenThread;
import app.base.ContactsSyncReceiver;
import app.base.SyncAndResetRunnable;
import app.account.AppAccountAuthenticator;
import app.appupdate.ActivityHolder;
import app.appupdate.AppUpdateSuccessListener;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import app.events.sync.EventsSyncService;
import app.notification.NotificationService;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.splash.SplashScheduler;
import core.sip.OsSipSettings;

import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.StorageUtils;

public class Main extends Activity {

    /**
     * Set only by startContactsSyncIfNeeded; while non-null a touch does not route, and onDestroy
     * unregisters it.
     */
    public BroadcastReceiver syncReceiver;
    public View loadingView;
    public View loadingText;
    /**
     * Bound to the thread that constructs the activity; used to post and cancel routeTask.
     */
    public Handler handler = new Handler();
    /**
     * The same instance must be posted and removed so that removeCallbacks in onTouchEvent cancels
     * the pending route.
     */
    public Runnable routeTask = new RouteRunnable();
    public static final int DEFAULT_STATE = 0;

    public class RouteRunnable implements Runnable {
        @Override
        public void run() {
            routeToNextScreen();
        }
    }

    public static boolean hasSessionToken(Main main) {
        return !TextUtils.isEmpty(SettingsManagerImpl.getInstance().getPassword());
    }

    public static void removeAccount(Main main, Account account) {
        ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
        AccountManager.get(main).removeAccount(account, new AccountRemovedCallback(main), null);
    }

    /**
     * A sync counts as pending when the account's finished-sync user data is null or empty; the
     * loading views are then shown and true is returned. The receiver and sync thread are set up
     * only on the first pending call, so repeated calls return true without starting a second
     * thread.
     */
    public static boolean startContactsSyncIfNeeded(Main main) {
        Account account = AppAccountAuthenticator.getAccount(main);
        boolean syncPending = TextUtils.isEmpty(AccountManager.get(main)
                .getUserData(account, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC"));
        boolean started = false;
        if (syncPending) {
            if (main.loadingText != null) {
                if (main.loadingText.getVisibility() != View.VISIBLE) {
                    main.loadingText.setVisibility(View.VISIBLE);
                }
                ((TextView) main.loadingText).setText(R.string.msg_loading_contact);
            }
            if (main.loadingView != null && main.loadingView.getVisibility() != View.VISIBLE) {
                main.loadingView.setVisibility(View.VISIBLE);
            }
            started = true;
            if (main.syncReceiver == null) {
                // The receiver is stored in the field as it is registered, so later calls and
                // onDestroy see it.
                main.registerReceiver(main.syncReceiver = new ContactsSyncReceiver(main),
                        new IntentFilter("com.cloudphone.xwebphone.CONTACTS_SYNC"));
                Bundle bundle = new Bundle();
                bundle.putBoolean("force", true);
                bundle.putBoolean("expedited", true);
                new Thread(new SyncAndResetRunnable(main)).start();
            }
        }
        return started;
    }

    /**
     * Routes on (a deep link, else the tabs) and returns true.
     */
    public static boolean setupEventsSync(Main main) {
        Account account = AppAccountAuthenticator.getAccount(main);
        AccountManager accountManager = AccountManager.get(main);
        TextUtils.isEmpty(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED"));
        // Marks the account for custom event sync before starting the service and routing; routing
        // may still finish the activity into the add-account flow.
        accountManager.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_CUSTOM", "true");
        EventsSyncService.start(main);
        main.routeToNextScreen();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive fullscreen while the splash is shown
        View decorView = getWindow().getDecorView();
        // STICKY keeps the bars hidden after a swipe shows them briefly, and the two LAYOUT flags
        // let the splash draw behind them.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);

        SplashScheduler.SplashEvent[] splashEvents = SplashScheduler.events;
        int layout;
        // Any Throwable from the scheduler falls back to the default splash layout, so startup
        // continues.
        try {
            layout = SplashScheduler.currentLayout();
        } catch (Throwable e) {
            AppLogger.log.error("SplashEventManager sth went wrong getting splash layout ");
            layout = R.layout.splash;
        }
        setContentView(layout);
        // Either view may be null if the chosen layout lacks these ids; startContactsSyncIfNeeded
        // checks for that.
        this.loadingText = findViewById(R.id.text_loading);
        this.loadingView = findViewById(R.id.loading);
        Log.e("TESTY", "onCreate in main");
        Account account = AppAccountAuthenticator.getAccount(this);

        VippieApplication.initImageLoader(this);
        VippieApplication.initSipServices(this);

        if (account == null) {
            // Posting defers routing until after onCreate returns, while the splash is already
            // set.
            handler.post(routeTask);
        } else {
            AuthTokenThread authTokenThread = new AuthTokenThread(this, account);
            authTokenThread.start();
        }

        // The update check runs asynchronously; the listener receives the holder and the manager.
        final ActivityHolder activityHolder = new ActivityHolder(this);
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activityHolder.activity.getApplicationContext());

        Task appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new AppUpdateSuccessListener(activityHolder, appUpdateManager));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the check.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // cancel timer so if contact sync already started it will not route now
                handler.removeCallbacks(routeTask);
                // While a contact sync is running the touch only cancels the timer and does not
                // route.
                if (syncReceiver == null) {
                    routeToNextScreen();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Synchronized since routing can come from the posted task, a touch and the static helpers;
     * after the first call finishes the activity, a later one returns at the isFinishing check.
     */
    public final synchronized void routeToNextScreen() {
        if (this.isFinishing()) {
            return;
        }
        Account account = AppAccountAuthenticator.getAccount(this);
        // An activation link (vippie://login?code=...) goes on to the login screen, which activates
        // the account before there is one.
        if (account == null && !String.valueOf(getIntent().getData()).startsWith("vippie://login")) {
            String type = getText(R.string.account_type).toString();
            // Passing this activity lets the account manager launch the authenticator's screen; no
            // callback or handler is given.
            AccountManager.get(this).addAccount(type, null, null, null, this, null, null);
            finish();
        } else if (MyFirebaseMessagingService.MessagingUtils.handleDeepLink(this, getIntent())) {
            finish();
        } else {
            openTabsScreen();
        }
    }

    public final void openTabsScreen() {
        EventSyncManager.start(this);
        NetworkAwareSyncManager.start(this);
        NotificationService.init(this);
        VippieApplication.setAppRunning(true);
        Account account = AppAccountAuthenticator.getAccount(this);
        AccountManager accountManager = AccountManager.get(this);
        // Empty means this account has not started before; it is set to "false" below, so later
        // launches take the counter branch.
        String firstRun = accountManager.getUserData(account, "firstRun");
        if (TextUtils.isEmpty(firstRun)) {
            AppLogger.log.info("FirstRun initialize");
            String sipInstance = "New device Id sip instance like: " + OsSipSettings.getSipInstanceId();
            AppLogger.log.info(sipInstance);
            String oldSipInstance = "New device Id for reg: " + OsSipSettings.getRegistrationDeviceId(this);
            AppLogger.log.info(oldSipInstance);
            StorageUtils.initPaths(this);
            accountManager.setUserData(account, "firstRun", "false");
            SettingsManagerImpl.getInstance().settingsStore.settings.get("feedback_request_shown").getBoolean();
        } else {
            SettingsStore settingsStore = SettingsManagerImpl.getInstance().settingsStore;
            // Adds one to the stored counter and saves it, e.g. 4 becomes 5.
            int launchCount = 1 + settingsStore.settings.get("launch_counter").getInt();
            settingsStore.settings.get("launch_counter").setInt(launchCount);
            settingsStore.saveSettings();
            AppLogger.log.info("App launch counter value: " + launchCount);
        }
        // On first run the intro replaces the tabs, and returning here skips setting
        // baseForeground.
        if (TextUtils.isEmpty(firstRun)) { startActivity(new Intent(this, IntroActivity.class)); finish(); return; }
        Intent tabStartIntent = new Intent(this, TabsFragmentActivity.class);
        // Carries any shared content from the launching intent over to the tabs screen.
        MyFirebaseMessagingService.MessagingUtils.copyShareIntent(getIntent(), tabStartIntent);
        if (MyFirebaseMessagingService.MessagingUtils.isShareIntent(getIntent())) {
            AppLogger.log.info("Received share action in Main Activity");
            tabStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // CLEAR_TOP reuses an existing tabs instance by removing activities above it, and
        // NO_ANIMATION avoids a transition after the splash.
        tabStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabStartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(tabStartIntent);
        VippieApplication.baseForeground = true;
        finish();
    }
}
