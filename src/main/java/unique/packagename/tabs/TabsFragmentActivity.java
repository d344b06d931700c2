/*
 * Hosts the main screen: a view pager with three fragment tabs (contacts, message threads, call
 * log) under a sliding tab strip, plus a left drawer holding a MoreFragment. onCreate builds
 * everything in order: it starts a version check thread or triggers registration, forwards share
 * and call intents, inflates the layout, creates TabsAdapter and selects the tab named by the
 * launching intent, attaches the drawer, sends referral data, starts event syncing and registers
 * the push token. Update dialogs are shown through messageHandler. Contacts permission grants and
 * onResume both read an account value and may relaunch the app. onNewIntent repeats the intent
 * forwarding and tab selection for an instance that is already running.
 */
package unique.packagename.tabs;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import app.device.CommonUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.cloudphone.xwebphone.R;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.base.TitleProvider;
import app.calllog.CallsLogFragment;
import app.account.AppAccountAuthenticator;
import app.contacts.list.ContactListFragment;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import app.lordalor.actions.ReferAction;
import app.util3.NativeActionInterceptor;
import app.events.ui.MsgThreadsFragment;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.account2.SettingsManagerImpl;
import app.more.EmptyClickListener;
import app.more.ExitClickListener;
import app.more.FinishActivityListener;
import app.more.HelloCheckTask;
import app.more.MoreFragment;
import app.more.TabsDrawerToggle;
import app.more.UpdateClickListener;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;
import unique.packagename.messages.share.ShareMessagesActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.SipManager;

/**
 * Contains 3 tabs: UserContacts, HistoryChats, History calls
 */
public class TabsFragmentActivity extends BaseActivity implements PhotoChangeDialogFragment.OnAvatarChangedListener, EasyPermissions.PermissionCallbacks {

    /**
     * Tab id enums
     */
    public enum Tabs {
        /**
         * Contacts
         */
        TAB_CONTACTS(0),
        /**
         * Message Threads
         */
        TAB_MESSAGES(1),
        /**
         * Call Log
         */
        TAB_CALLSLOG(2);

        /**
         * Position of the tab in the pager; createIntent stores it as the start tab extra and it
         * goes straight to setCurrentItem, so it must match the order in which TabsAdapter adds
         * its fragments.
         */
        public int value;

        Tabs(int value) {
            this.value = value;
        }
    }


    /**
     * Intent key extra for tab activity
     */
    private static final String START_TAB_EXTRA = "start_tab_extra";
    /**
     * Holds an int read in onCreate (default 0) and handed to CallsLogFragment as its
     * "EXTRA_SHOW_TAB" argument.
     */
    private static final String START_FILTER_EXTRA = "start_filter_extra";
    /**
     * Tab shown when no start tab is given
     */
    public static final int DEFAULT_TAB = Tabs.TAB_CONTACTS.value;


    /**
     * Pager adapter (view for the tab)
     */
    public TabsAdapter pagerAdapter;

    /**
     * Pager view object
     */
    public ViewPager viewPager;

    /**
     * Set by the TabsAdapter constructor, so it is null until onCreate builds the adapter; the
     * page change listener uses it to show or hide contacts.
     */
    public ContactListFragment contactsFragment;

    public DrawerLayout drawerLayout;
    /**
     * Drawer content view that onBackPressed passes to closeDrawer.
     */
    public View leftDrawerView;
    /**
     * Created in onCreate; onConfigurationChanged, onPostCreate, onOptionsItemSelected and
     * onDestroy all call it, so they rely on onCreate having run first.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Put into R.id.left_drawer by a fragment transaction in onCreate; onBackPressed reads its
     * saveOnStop flag and onAvatarChanged asks it to refresh the avatar.
     */
    public MoreFragment drawerFragment;

    /**
     * Gets its pages from viewPager through setViewPager and its tab views from
     * TabsAdapter.getCustomTabView.
     */
    public PagerSlidingTabStrip tabStrip;

    /**
     * Make intent to start this activity
     *
     * @param context context used to build the intent
     * @param startTab tab shown first
     * @param location filter passed to the calls log tab
     * @return intent starting this activity
     */
    public static Intent createIntent(Context context, Tabs startTab, int location) {
        Intent intent = new Intent(context, TabsFragmentActivity.class);
        // Both extras are ints; when the activity is opened without them, onCreate falls back to
        // DEFAULT_TAB and 0.
        intent.putExtra(START_TAB_EXTRA, startTab.value);
        intent.putExtra(START_FILTER_EXTRA, location);
        return intent;
    }

    /**
     * Called from both onCreate and onNewIntent; a new NativeActionInterceptor is built on each
     * call, and a null intent, a null action or an action not matching a CALL_ACTIONS entry
     * exactly does nothing.
     */
    public final void handleNativeAction(Intent intent) {
        if (intent == null) {
            return;
        }
        NativeActionInterceptor interceptor = new NativeActionInterceptor(this);
        String action = intent.getAction();
        Uri data = intent.getData();
        boolean supported = false;
        if (action != null) {
            for (String supportedAction : NativeActionInterceptor.CALL_ACTIONS) {
                if (supportedAction.equals(action)) {
                    supported = true;
                    break;
                }
            }
        }
        // Only actions listed in CALL_ACTIONS that also carry data are passed on. The URI is
        // stored decoded before message 7 is posted to the interceptor's handler.
        if (supported && data != null) {
            interceptor.pendingNumber = Uri.decode(data.toString());
            interceptor.handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Repeats the forwarding done in onCreate for intents that reach an instance that is
        // already running.
        handleNativeAction(intent);

        // A share intent is copied into a new intent for ShareMessagesActivity instead of being
        // handled here; the tab is still switched afterwards.
        if (MyFirebaseMessagingService.MessagingUtils.isShareIntent(intent)) {
            Intent shareIntent = new Intent(this, ShareMessagesActivity.class);
            MyFirebaseMessagingService.MessagingUtils.copyShareIntent(intent, shareIntent);
            startActivity(shareIntent);
        }

        // An intent without the extra switches to the contacts tab, since DEFAULT_TAB is
        // TAB_CONTACTS (0).
        int startTab = intent.getIntExtra(START_TAB_EXTRA, DEFAULT_TAB);
        viewPager.setCurrentItem(startTab);
    }

    /**
     * Returns true when the local version is lower than the server version
     */
    public static boolean isOlderVersion(TabsFragmentActivity activity, String[] localVersion, String[] serverArrayVersion) {
        boolean newer = false;
        // Parts are compared left to right. The loop stops at the first part where the local
        // number is higher, and returns true at the first part where it is lower. For example,
        // local 1.2.3 against server 1.3.0 gives true at index 1, local 1.4.0 against 1.3.9 stops
        // at index 1 with false, and equal versions give false. A part the local version lacks
        // counts as 0 (1.0 against 1.0.1 gives true). Every part must parse as an int, or this throws.
        for (int i = 0; i < serverArrayVersion.length; i++) {
            // Only the server's length drives the loop, so extra local parts are never read: local
            // 1.0.1 against server 1.0 gives false.
            int mine = i < localVersion.length ? Integer.valueOf(localVersion[i]) : 0;
            if (mine > Integer.valueOf(serverArrayVersion[i])) {
                break;
            }
            if (mine < Integer.valueOf(serverArrayVersion[i])) {
                newer = true;
                break;
            }
        }

        return newer;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * dialogs are built there; what 0 shows the obligatory dialog, 1 the optional one, and any
     * other value shows nothing.
     */
    public Handler messageHandler = new Handler() {

        /**
         * Shows the update dialogs posted by the version check
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlertDialog.Builder builder;
            String message;

            switch (msg.what) {
                // Obligatory
                case 0:
                    // msg.obj must be a String or the cast throws; it is appended on a new line
                    // below the fixed obligatory text.
                    message = (String) msg.obj;
                    builder = new AlertDialog.Builder(TabsFragmentActivity.this);
                    builder.setTitle(R.string.hello_title_obligatory);
                    message = getString(R.string.hello_message_obligatory) + "\n" + message;
                    builder.setMessage(message);
                    builder.setPositiveButton(getText(R.string.hello_update),
                            new ExitClickListener(TabsFragmentActivity.this));

                    builder.setNegativeButton(getText(R.string.hello_exit),
                            new FinishActivityListener(TabsFragmentActivity.this));
                    Dialog mCurrentDialog = builder.create();
                    // The obligatory dialog cannot be dismissed by back or an outside touch, so
                    // the user has to pick update (ExitClickListener) or exit
                    // (FinishActivityListener).
                    mCurrentDialog.setCancelable(false);
                    mCurrentDialog.setCanceledOnTouchOutside(false);
                    mCurrentDialog.show();
                    break;

                // Optional
                case 1:
                    message = (String) msg.obj;

                    builder = new AlertDialog.Builder(TabsFragmentActivity.this);

                    builder.setTitle((R.string.hello_title_optional));
                    message = getString(R.string.hello_message_optional) + "\n" + message;
                    builder.setMessage(message);
                    builder.setPositiveButton(getText(R.string.hello_update),
                            new UpdateClickListener(TabsFragmentActivity.this));

                    builder.setNegativeButton(getText(R.string.hello_do_not_update),
                            EmptyClickListener.INSTANCE);
                    // Unlike the obligatory one, this dialog stays cancelable, and declining uses
                    // the shared EmptyClickListener instance.
                    builder.create().show();
                    break;
            }

        }
    };

    /**
     * Throws every time it is called; the View parameter gives it the signature a layout onClick
     * handler needs.
     */
    @SuppressWarnings("unused")
    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 99 is acted on; grants for any other request are ignored here.
        if (requestCode != 99) {
            return;
        }

        Account mCurrentAccount = AppAccountAuthenticator.getAccount(this);
        AccountManager accountManager = AccountManager.get(this);

        // When the account value is null or empty, it is written as an empty string, and the app's
        // launch intent is started with FLAG_ACTIVITY_CLEAR_TOP before this activity finishes.
        String isSyncPending = accountManager.getUserData(mCurrentAccount, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC");
        if (TextUtils.isEmpty(isSyncPending)) {
            accountManager.setUserData(AppAccountAuthenticator.getAccount(this), "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "");

            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A dialog pointing to the app's settings is shown only when some denied permission is
        // permanently denied; otherwise a denial does nothing here.
        if (CommonUtils.somePermissionPermanentlyDenied(this, perms)) {
            String rationale = "";
            // Every text starts empty, so each one ends up as the resource string below it, while
            // the theme of -1 goes to the builder unchanged.
            int theme = -1;

            if (TextUtils.isEmpty(rationale)) {
                rationale = getString(R.string.rationale_ask_again);
            }

            String title = "";
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_settings_dialog);
            }

            String positiveButton = "";
            if (TextUtils.isEmpty(positiveButton)) {
                positiveButton = getString(android.R.string.ok);
            }

            String negativeButton = "";
            if (TextUtils.isEmpty(negativeButton)) {
                negativeButton = getString(android.R.string.cancel);
            }

            // The request code is the library's default settings code, so the return from the
            // settings screen is reported under that code.
            new AppSettingsDialog.Builder(this).setThemeResId(theme).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();

        }
    }

    @Override
    public void onAvatarChanged() {
        // The drawer update goes through runOnUiThread, so the callback may arrive on any thread;
        // drawerFragment is null-checked because it is only set in onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (drawerFragment != null) {
                    drawerFragment.updateAvatar();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppLogger.log.info("DialerTabsFragmentActivity: back pressed");
        // While drawerFragment.saveOnStop is false, back only closes the drawer with animation and
        // never leaves the activity; default back handling runs only when it is true.
        if (!drawerFragment.saveOnStop) {
            drawerLayout.closeDrawer(leftDrawerView, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle's indicator is redrawn for it.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets EnableToSync to true in the private "PastSynchronizationPreference" file on every
        // creation; apply writes it asynchronously.
        getSharedPreferences("PastSynchronizationPreference", MODE_PRIVATE).edit().putBoolean("EnableToSync", true).apply();
        // When VippieApplication.exiting is false the version check runs on a new thread;
        // otherwise registration is triggered unless the SipManager's opening flag is set.
        if (!VippieApplication.exiting) {
            HelloCheckTask helloCheckTask = new HelloCheckTask(this);
            new Thread(helloCheckTask).start();
        } else {
            SipManager sm = (SipManager) SipManager.getInstance();
            if (!sm.opening) {
                AppLogger.log.debug("DialerTabsFragmentActivity.onCreate register is triggered");
                VippieApplication.triggerRegister();
            }
        }

        Intent startIntent = getIntent();
        // Same share forwarding as onNewIntent, done before the layout is set, so
        // ShareMessagesActivity is started whatever happens later in onCreate.
        if (MyFirebaseMessagingService.MessagingUtils.isShareIntent(startIntent)) {
            Intent shareIntent = new Intent(this, ShareMessagesActivity.class);
            MyFirebaseMessagingService.MessagingUtils.copyShareIntent(startIntent, shareIntent);
            startActivity(shareIntent);
        }

        handleNativeAction(getIntent());


        SettingsManagerImpl.getInstance().settingsStore.settings.get("feedback_request_shown").getBoolean();

        AppLogger.log.debug("DialerTabsFragmentActivity: OnCreate end");

        // The layout must be set before any of the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.drawer_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        // Find the pager view in view hierarchy
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Only selecting page 0 does anything: contacts are shown only when both READ_CONTACTS and
        // WRITE_CONTACTS are granted, and hidden otherwise.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (ContextCompat.checkSelfPermission(TabsFragmentActivity.this, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(TabsFragmentActivity.this, Manifest.permission.WRITE_CONTACTS)
                                    == PackageManager.PERMISSION_GRANTED) {
                        contactsFragment.setContactsVisible(true);
                    } else {
                        contactsFragment.setContactsVisible(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final FragmentManager fm = getSupportFragmentManager();
        // The filter has to be read before the adapter is built, since TabsAdapter passes it to
        // the call log fragment in its constructor.
        int startFilter = getIntent().getIntExtra(START_FILTER_EXTRA, 0);
        pagerAdapter = new TabsAdapter(fm, startFilter);
        // With three pages, an offscreen limit of 2 keeps every tab's fragment alive from any
        // position, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        // Set intents current item
        final Intent intent = getIntent();
        // A first launch without the extra shows the contacts tab (0).
        int startTab = intent.getIntExtra(START_TAB_EXTRA, DEFAULT_TAB);
        viewPager.setCurrentItem(startTab);

        getSupportActionBar();
        // The strip is attached after the adapter is set and the tab is chosen, since it reads its
        // pages from the pager.
        tabStrip.setViewPager(viewPager);

        leftDrawerView = findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new TabsDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);

        // The toggle listens to the drawer opening and closing so its indicator follows it;
        // syncState in onPostCreate then sets the starting state.
        drawerLayout.setDrawerListener(drawerToggle);
        // A new MoreFragment replaces whatever is in left_drawer on every creation, including
        // recreation after a configuration change.
        drawerFragment = new MoreFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.left_drawer, drawerFragment, null);
        ft.commit();

        AppLogger.log.debug("ReferUtil: Checking referrer");
        // Referral data is sent only when has_referred is true. The referrer is taken from
        // EXTRA_REFERRER, or else parsed from EXTRA_REFERRER_NAME as a URI.
        if (SettingsManagerImpl.getInstance().settingsStore.settings.get("has_referred").getBoolean()) {
            Intent gotReferIntent = getIntent();

            Uri referralUri = gotReferIntent.getParcelableExtra(Intent.EXTRA_REFERRER);
            if (referralUri == null) {
                String scheme = gotReferIntent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
                if (scheme != null) {
                    try {
                        referralUri = Uri.parse(scheme);
                    } catch (ParseException e) {
                    }
                }
            }
            AppLogger.log.debug("ReferUtil: referrer uri: " + referralUri);

            String referralUsername = "";
            if ((referralUri != null) && referralUri.getScheme().equals("referrer"))
                referralUsername = referralUri.getHost();

            // ReferAction receives one parameter, the JSON text; if a put throws, the fields added
            // before it are still sent.
            String[] referParams = new String[1];
            SettingsManagerImpl referSettings = SettingsManagerImpl.getInstance();
            JSONObject referInfo = new JSONObject();
            try {
                referInfo.put("referralUserName", referralUsername);
                referInfo.put("refereeUdid", CommonUtils.getDeviceId(this));
                referInfo.put("refereePhoneNumber", referSettings.getRegistrationUsername());
                referInfo.put("refereeCountryCode", referSettings.getCountryCode());
            } catch (Exception e) {
                AppLogger.log.debug("ReferUtil: ", e);
            }
            referParams[0] = referInfo.toString();
            (new ReferAction(false, this, referParams))
                    .execute();
        }

        // Event syncing starts only after the account's first event sync value has been stored as
        // the string "true".
        if ("true".equals(AccountManager.get(this)
                .getUserData(AppAccountAuthenticator.getAccount(this), "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"))) {
            EventSyncManager.start(this);
            NetworkAwareSyncManager.start(this);
        }

        // Each of the three getInstanceId calls attaches one listener; only the complete listener
        // acts, passing the token to CommonUtils.registerWorkerThread on success, while the other
        // two only log.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("PUSH", "getInstanceId failed", task.getException());
                            return;
                        }

                        Log.e("PUSH", "onComplete");
                        String token = task.getResult().getToken();
                        CommonUtils.registerWorkerThread(true, null, token, null);
                    }
                });

        FirebaseInstanceId.getInstance().getInstanceId().addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.e("PUSH", "onCanceled");
            }
        });

        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("PUSH", " " + e);
            }
        });

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    @Override
    public void onDestroy() {
        AppLogger.log.debug("TabsActivity.onDestroy");
        // The drawer indicator is turned off before the base teardown runs.
        drawerToggle.setDrawerIndicatorEnabled(false);
        super.onDestroy();
    }

    @SuppressWarnings({"RefusedBequest"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer when the indicator is enabled
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate and any state restore, so the indicator matches whether the drawer
        // is open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to CommonUtils.onPermissionResult after the base handling.
        CommonUtils.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        Account mCurrentAccount = AppAccountAuthenticator.getAccount(this);
        AccountManager accountManager = AccountManager.get(this);
        String isSyncPending = accountManager.getUserData(mCurrentAccount, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC");

        // The same relaunch as in onPermissionsGranted, done here on resume when
        // CommonUtils.hasPermissions passes for both contacts permissions.
        if (TextUtils.isEmpty(isSyncPending)) {
            // If both contacts permissions are not held, nothing happens until a later resume or
            // onPermissionsGranted.
            if (CommonUtils.hasPermissions(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                accountManager.setUserData(AppAccountAuthenticator.getAccount(this), "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "");

                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * A no-op that takes a View, so it can be used as a click handler that does nothing.
     */
    public void nop(@SuppressWarnings("UnusedParameters") View scrollView) {
        // nop
    }

    /**
     * Tab pager adapter for the everything but search tab
     */
    public class TabsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        /**
         * Holds the tab fragments in pager order (contacts, messages, call log); getCount,
         * getItem, tabTitles and tabIcons all index by the same position, so all three must keep
         * the same length and order.
         */
        public ArrayList<TitleProvider> fragments = new ArrayList<>();
        /**
         * Read through the outer activity's getString when the adapter is constructed, which
         * happens inside onCreate.
         */
        public String[] tabTitles = new String[]{
                getString(R.string.contacts_title),
                getString(R.string.messages_threads_title),
                getString(R.string.calls_log_title)};

        public int[] tabIcons = {
                R.drawable.contacts_tab_selector,
                R.drawable.messages_tab_selector,
                R.drawable.callslog_tab_selector
        };

        /**
         * Also sets the outer contactsFragment field, so the activity's page listener reaches the
         * same instance that the pager shows.
         */
        public TabsAdapter(FragmentManager mgr, int startFilter) {
            super(mgr);

            contactsFragment = ContactListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.NORMAL, true);
            fragments.add(contactsFragment);

            fragments.add(MsgThreadsFragment.newInstance(MsgThreadsFilter.ALL, MsgThreadsPickMode.NORMAL, false));

            Bundle callsLogBundle = new Bundle();
            // The start filter from the intent reaches CallsLogFragment as its "EXTRA_SHOW_TAB"
            // argument.
            callsLogBundle.putInt("EXTRA_SHOW_TAB", startFilter);
            CallsLogFragment callsLogFragment = new CallsLogFragment();
            callsLogFragment.setArguments(callsLogBundle);

            fragments.add(callsLogFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same pre-built instance on every call; each element must be a Fragment
            // or the cast throws.
            return (Fragment) fragments.get(position);
        }

        @Override
        public View getCustomTabView(ViewGroup pager, int position) {
            LayoutInflater inflater = LayoutInflater.from(TabsFragmentActivity.this);
            View parent = inflater.inflate(R.layout.tab_layout, pager, false);
            ImageView tabTitle = (ImageView) parent.findViewById(R.id.tab_title);
            tabTitle.setImageDrawable(getResources().getDrawable(tabIcons[position]));
            return parent;
        }
    }

    @Override
    public String getTitleText() {
        // Returns the contacts title whichever tab is selected.
        return getString(R.string.contacts_title);
    }
}
