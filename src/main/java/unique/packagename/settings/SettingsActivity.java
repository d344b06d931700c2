/*
 * Builds the settings screen: a header list loaded from XML whose clicks open confirmation dialogs
 * or other activities, and several preference fragments (SIP, video, voicemail, contact sync,
 * system) that the activity permits. Account teardown goes through accountHandler on the main
 * thread, where message 0 starts a deactivation task on a new thread, 1 removes the account and 2
 * exits the app. Voicemail settings are read and written with background form posts to the
 * server's /vm.ashx path. A single voicemailTask field per fragment keeps a save from starting
 * while another task is running. Contact sync depends on the contact permissions; enabling it
 * clears a sync-finished marker on the account and restarts the app from its launch intent.
 */
package unique.packagename.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.account.AppAccountAuthenticator;
import app.account2.AccountRemovedCallback;
import app.account2.CancelMessageListener;
import app.account2.DeactivateAccountTask;
import app.account2.IgnoreDialogClickListener;
import app.account2.IgnoreDialogListener;
import app.account2.LogoutConfirmListener;
import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import app.emailmode.EmailModeKey;
import app.http.FastPostHttp;
import app.prefs.ui.HeaderAdapter;
import app.prefs.ui.SettingsActivity2;
import app.prefs.ui.SettingsFragment;
import app.push.PushCallback;
import app.voicemail.greeting.DeleteGreetingThread;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;

import unique.packagename.VippieApplication;
import unique.packagename.block.BlockListActivity;
import unique.packagename.codec.Codec;
import unique.packagename.codec.CodecActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.settings.preference.PreferenceGreetingVoicemail;
import unique.packagename.voicemail.greeting.GreetingManager;

/**
 * The activity passes itself to CommonUtils as the EasyPermissions callback receiver, so the
 * permission outcomes arrive in onPermissionsGranted and onPermissionsDenied below.
 */
public class SettingsActivity extends SettingsActivity2 implements PushCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Shared header list. onBuildHeaders points it at the framework's own target list. If it is
     * still null, setListAdapter fills it from the adapter. setListAdapter then drops its first
     * and last entries before showing it.
     */
    public List<Header> headers;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, which here is the
     * activity's main thread, so these cases run on the UI thread whoever posts them. Codes other
     * than 0, 1 and 2 are ignored.
     */
    public Handler accountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    /**
                     * Deactivate Account Issues
                     */
                    new Thread(new DeactivateAccountTask(SettingsActivity.this)).start();
                    break;
                }
                case 1: {
                    /**
                     * delete account
                     */
                    onDeleteAccount(SettingsActivity.this);
                    break;
                }
                case 2: {
                    VippieApplication.exitApplication();
                    break;
                }
            }
        }
    };

    /**
     * Removal is asynchronous. AccountRemovedCallback gets the result once AccountManager
     * finishes. When no app account exists there is nothing to remove, so the app exits at once.
     */
    public static void onDeleteAccount(SettingsActivity activity) {
        AccountManager am = AccountManager.get(activity);
        Account account = AppAccountAuthenticator.getAccount(activity);
        if (account != null) {
            // stop the running contacts sync before the account is removed
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
            // A null Handler makes AccountManager deliver the callback on the main thread.
            am.removeAccount(account, new AccountRemovedCallback(activity), null);
        } else {
            VippieApplication.exitApplication();
        }
    }

    /**
     * Reads the stored value with getString and uses "" when the key is missing. It therefore
     * suits only preferences saved as strings. A boolean preference would throw
     * ClassCastException, which is why SipPreferences reads its boolean call-log switch
     * separately. The listener is called once by hand so the summary is right before any edit.
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        String value = prefs.getString(preference.getKey(), "");

        // Trigger the listener immediately with the preference's
        // current value.
        summaryChangeListener.onPreferenceChange(preference, value);
    }

    /**
     * Shared by every bound preference. It always returns true, so the new value is saved. A
     * ListPreference shows the display entry for the value: value "1" found at index 2 shows
     * entries[2], and a value not in the list clears the summary. A ringtone shows "silent" for an
     * empty value, otherwise the ringtone title, or nothing when the URI resolves to no ringtone.
     * Any other preference shows the raw text, so a Boolean shows "true" or "false".
     */
    public static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            // The value must be non-null. The callers here pass stored values, which default to ""
            // or false.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary((prefIndex >= 0) ? listPreference.getEntries()[prefIndex] : null);
            } else if (preference instanceof RingtonePreference) {
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        preference.setSummary(ringtone.getTitle(preference.getContext()));
                    }
                }
            } else {
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Only request code CONTACT_SYNC_PERMISSION_CDE (13) is handled. It clears the account's
     * sync-finished marker to "", restarts the app from its launch intent and closes this screen,
     * the same steps SystemPreferences takes when sync is switched on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case CONTACT_SYNC_PERMISSION_CDE: {
                AccountManager.get(SettingsActivity.this).setUserData(AppAccountAuthenticator.getAccount(SettingsActivity.this), "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "");
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // CLEAR_TOP removes any activities above the launcher activity if that activity is
                // already in the task, so the restart begins from the entry screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * PreferenceActivity asks this before it builds a fragment named by a header or an intent
     * extra, and refuses any name that returns false. Only these six classes are allowed, so a new
     * settings fragment must be added here or it will not open.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return (SettingsFragment.class.getName().equals(fragmentName) ||
                SipPreferences.class.getName().equals(fragmentName) ||
                ScreenVideoPreferences.class.getName().equals(fragmentName) ||
                VoiceMailPreferences.class.getName().equals(fragmentName) ||
                ContactSyncPreferences.class.getName().equals(fragmentName) ||
                SystemPreferences.class.getName().equals(fragmentName));
    }

    /**
     * Acts only when a permission was denied with "don't ask again." In that case it shows the
     * EasyPermissions dialog that sends the user to the system app settings. An ordinary denial
     * does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (CommonUtils.somePermissionPermanentlyDenied(this, perms)) {
            // TextUtils.isEmpty(null) is true, so each of these four strings comes from resources.
            String rationale = TextUtils.isEmpty(null) ? getString(R.string.rationale_ask_again) : null;
            String title = (TextUtils.isEmpty(null)) ? getString(R.string.title_settings_dialog) : null;
            String positiveButton = TextUtils.isEmpty(null) ? getString(android.R.string.ok) : null;
            String negativeButton = TextUtils.isEmpty(null) ? getString(android.R.string.cancel) : null;
            // The dialog's result comes back under AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
            // onActivityResult here acts only on code 10, so that result goes only to the base
            // class.
            new AppSettingsDialog.Builder(this).setThemeResId(-1).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        }
    }

    /**
     * Keeps the upload toggle in the account's user data, not in SharedPreferences. A manual sync
     * is requested so the change takes effect at once.
     */
    public static class ContactSyncPreferences extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.contact_sync_preferences);

            final CheckBoxPreference uploadPreference = (CheckBoxPreference) findPreference("settings_key_contact_sync_upload_enable");

            final AccountManager manager = AccountManager.get(getActivity());
            final Account account = AppAccountAuthenticator.getAccount(getActivity());

            if (account != null) {
                String uploadPref = manager.getUserData(account, "contacts_sync_upload_contact_enable");
                // A missing or empty value reads as unchecked. Otherwise Boolean.valueOf applies,
                // so any text other than "true" (in any case) is false.
                boolean isUploadChecked = TextUtils.isEmpty(uploadPref) ? false : Boolean.valueOf(uploadPref);
                // Without an account, the box keeps the state it loaded from the XML defaults and
                // SharedPreferences.
                uploadPreference.setChecked(isUploadChecked);
            }

            // A CheckBoxPreference toggles before its click listener runs, so isChecked() here is
            // already the new state. It is stored as "true" or "false".
            uploadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (account == null) {
                        // With no account the click is consumed without storing anything. The box
                        // still shows the toggled state.
                        return true;
                    }

                    manager.setUserData(account, "contacts_sync_upload_contact_enable", String.valueOf(uploadPreference.isChecked()));

                    Bundle flags = new Bundle();
                    // MANUAL and EXPEDITED ask the sync framework to run this sync now instead of
                    // waiting for its normal schedule.
                    flags.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    flags.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    ContentResolver.requestSync(account, ContactsContract.AUTHORITY, flags);

                    return true;
                }
            });

        }
    }

    /**
     * Fetches the voicemail mode and email from the server when created. It sends every edit back
     * at once through saveVoicemailSettings.
     */
    public static class VoiceMailPreferences extends SettingsFragment {
        /**
         * Defaults to true, but both edit listeners below set it to false before saving, so saves
         * started from this screen leave the activity open.
         */
        public boolean finishOnSave = true;
        /**
         * saveVoicemailSettings does nothing unless this is true. VoicemailSaveTask.updateViews
         * clears it whether the save succeeded or failed.
         */
        public boolean changePending = false;
        /**
         * Holds the running fetch or save task. While it is non-null, no save is started.
         * onPostExecute and onCancelled reset it to null.
         */
        public VoicemailAsyncTask voicemailTask = null;

        /**
         * An AsyncTask tied to a progress dialog. Dismissing the dialog cancels the task. The
         * constructor shows the dialog, so it must run on the UI thread. onPreExecute's second
         * request is ignored because the dialog already exists. Subclasses supply cancelability,
         * the background work and the UI update.
         */
        public abstract class VoicemailAsyncTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
            public Activity activity;
            public ProgressDialog progressDialog;
            public String message;
            public String title;

            public VoicemailAsyncTask(Activity activity, String title, String message) {
                this.message = message;
                this.title = title;
                this.activity = activity;
                showProgress(true);
            }

            /**
             * Does nothing while the activity is finishing. Showing creates at most one dialog.
             * Hiding dismisses a visible dialog and drops the reference, so a later show builds a
             * new one. The IllegalArgumentException is the one dismiss throws when the dialog's
             * window is no longer attached, and it is only logged.
             */
            public final void showProgress(boolean show) {
                if (activity.isFinishing()) {
                    return;
                }
                if (show) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(activity, title, message);
                        // A cancelable dialog closes on Back, which calls onDismiss and so cancels
                        // the task.
                        progressDialog.setCancelable(isCancelable());
                        progressDialog.setOnDismissListener(this);
                    }
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException error) {
                                AppLogger.log.error("VoicemailAsyncTask ", error);
                            }
                        }
                        progressDialog = null;
                    }
                }
            }

            public abstract boolean isCancelable();

            @Override
            public void onCancelled() {
                super.onCancelled();
                // Must run before activity is set to null, because showProgress reads
                // activity.isFinishing().
                showProgress(false);
                voicemailTask = null;
                activity = null;
            }

            // binded to progress dialog
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // This also fires when showProgress(false) closes the dialog after normal
                // completion. AsyncTask runs onCancelled only if the task ends while cancelled, so
                // a late cancel on a finished task does not call it.
                cancel(true);
            }

            public abstract void updateViews();

            /**
             * AsyncTask calls either onPostExecute or onCancelled, never both, so activity is
             * still set here. updateViews runs only while the activity is alive, then the
             * references are released.
             */
            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                showProgress(false);
                if (!activity.isFinishing()) {
                    updateViews();
                }
                voicemailTask = null;
                activity = null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Both subclasses pass "" as the message, which is non-null, so this branch always
                // runs, but the dialog already exists from the constructor.
                if (message != null) {
                    showProgress(true);
                }
            }
        }

        /**
         * Posts the login, password, mode and email. The save counts as successful only when the
         * response body is exactly "200".
         */
        public class VoicemailSaveTask extends VoicemailAsyncTask {
            public boolean saveSucceeded;
            public EmailModeKey settings;
            /**
             * This field shadows the fragment's finishOnSave and captures its value when the task
             * is built.
             */
            public boolean finishOnSave;

            public VoicemailSaveTask(Activity activity, EmailModeKey settings, String title, String message, boolean finishOnSave) {
                super(activity, title, message);
                this.settings = settings;
                this.finishOnSave = finishOnSave;
            }

            @Override
            public void updateViews() {
                if (!saveSucceeded) {
                    Toast.makeText(activity, R.string.voicemail_error_saving_settings, Toast.LENGTH_LONG).show();
                }
                // Cleared on failure too, so a failed save is only reported with a toast and is
                // not retried automatically.
                changePending = false;
                if (finishOnSave) {
                    activity.finish();
                }
                updateEnabledState();
            }

            @Override
            public void onCancelled() {
                // Runs before super.onCancelled(), which sets activity to null. Cancelling a save
                // closes the whole settings activity.
                activity.finish();
                super.onCancelled();
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            /**
             * Runs on a worker thread, so it touches only the values captured at construction and
             * the settings singleton, never the preference views.
             */
            @Override
            public Void doInBackground(Void... params) {

                EmailModeKey newSettings = settings;
                ArrayList<NameValuePair> data = new ArrayList<>(4);
                SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
                String userName = settingsManager.getUserName();
                String password = settingsManager.getPassword();
                data.add(new BasicNameValuePair("l", userName));
                data.add(new BasicNameValuePair("p", password));
                data.add(new BasicNameValuePair("vm", settings.mode));

                String newEmail = newSettings.email;
                // An empty email is sent as the literal "NULL". VoicemailSettingsTask turns "NULL"
                // back into "" when it reads it.
                if (newEmail.equals("")) {
                    data.add(new BasicNameValuePair("em", "NULL"));
                } else {
                    data.add(new BasicNameValuePair("em", newEmail));
                }

                FastPostHttp http = new FastPostHttp();
                boolean ok = false;
                try {
                    String response = http.execute(data, null, VippieApplication.getAppState().buildUrl("/vm.ashx"), null).body;
                    // Any exception, such as a network failure, is logged and leaves ok false,
                    // which updateViews then reports.
                    ok = "200".equals(response);
                } catch (Exception e) {
                    AppLogger.log.error("Error setting voicemail attachmend send email ", e);
                }
                saveSucceeded = ok;
                return null;
            }
        }

        public static final int DEFAULT_VALUE = 0;

        /**
         * Returns false when no change is pending. Otherwise it builds the new settings from the
         * current UI and returns true, even when no save starts because a task is already running.
         * In that case changePending stays true until a later call finds the task slot empty.
         */
        public static boolean saveVoicemailSettings(VoiceMailPreferences voiceMailPreferences) {

            if (voiceMailPreferences.changePending) {
                EmailModeKey newSettings = new EmailModeKey();

                //find update
                String email = voiceMailPreferences.findPreference("settings_key_voicemail_email").getSummary().toString();
                if (email.equals(voiceMailPreferences.getString(R.string.settings_key_voicemail_set_email))) {
                    email = "";
                }
                newSettings.email = email;

                boolean isOn = ((CheckBoxPreference) voiceMailPreferences.findPreference("settings_key_voicemail_enable")).isChecked();
                // Mode "0" means enabled and "-1" means disabled. VoicemailSettingsTask treats any
                // value other than "-1" as enabled.
                newSettings.mode = isOn ? "0" : "-1";

                if (!isOn) {
                    GreetingManager greetingManager = ((PreferenceGreetingVoicemail) voiceMailPreferences.findPreference("settings_key_voicemail_record")).greetingManager;
                    // Turning voicemail off also deletes the recorded greeting on its own thread.
                    // This happens before, and whether or not, the server save succeeds.
                    new DeleteGreetingThread(greetingManager).start();
                }

                if (voiceMailPreferences.voicemailTask == null) {
                    // VoicemailSaveTask is an inner class, so it needs the outer fragment
                    // instance, hence the qualified new. Its updateViews reads that fragment's
                    // changePending and preferences.
                    voiceMailPreferences.voicemailTask = voiceMailPreferences.new VoicemailSaveTask(voiceMailPreferences.getActivity(),
                            newSettings,
                            voiceMailPreferences.getText(R.string.please_wait).toString(),
                            "",
                            voiceMailPreferences.finishOnSave);
                    voiceMailPreferences.voicemailTask.execute();
                }
                return true;
            }

            return false;
        }

        /**
         * Enables the email and greeting preferences only while the voicemail checkbox is checked.
         * Call it after any change to that box.
         */
        public final void updateEnabledState() {

            CheckBoxPreference enableVoiceMail = (CheckBoxPreference) findPreference("settings_key_voicemail_enable");
            findPreference("settings_key_voicemail_email").setEnabled(enableVoiceMail.isChecked());
            findPreference("settings_key_voicemail_record").setEnabled(enableVoiceMail.isChecked());


        }

        /**
         * Fetches the current settings by posting only the login and password. It expects a JSON
         * reply with "em" (email) and "vm" (mode).
         */
        public class VoicemailSettingsTask extends VoicemailAsyncTask {
            public EmailModeKey fetchedSettings;

            public VoicemailSettingsTask(Activity activity, String title, String message) {
                super(activity, title, message);
            }

            @Override
            public void updateViews() {
                AppLogger.log.debug("MainVoicemailActivity retrieved settings : " + fetchedSettings);
                // fetchedSettings is null after a network failure, a null body, or a reply that
                // fails to parse or lacks either key.
                if (fetchedSettings == null) {
                    Toast.makeText(activity, R.string.voicemail_error_retrieving_settings, Toast.LENGTH_LONG).show();
                } else {
                    VoiceMailPreferences voiceMailPref = VoiceMailPreferences.this;
                    EmailModeKey settings = fetchedSettings;
                    ((CheckBoxPreference) voiceMailPref.findPreference("settings_key_voicemail_enable")).setChecked(!(settings.mode.equals("-1")));
                    // An empty email leaves the placeholder summary that onCreate set.
                    if (!settings.email.isEmpty())
                        voiceMailPref.findPreference("settings_key_voicemail_email").setSummary(settings.email);

                    updateEnabledState();
                }
            }

            @Override
            public boolean isCancelable() {
                return true;
            }

            @Override
            public Void doInBackground(Void... params) {

                EmailModeKey newSettings = null;
                SettingsManagerImpl appSettingsMgr = SettingsManagerImpl.getInstance();
                String userName = appSettingsMgr.getUserName();
                String password = appSettingsMgr.getPassword();

                ArrayList<NameValuePair> data = new ArrayList<>(2);
                data.add(new BasicNameValuePair("l", userName));
                data.add(new BasicNameValuePair("p", password));
                FastPostHttp http = new FastPostHttp();
                String response = null;
                try {
                    // On an exception the stack trace is printed and response stays null, so
                    // fetchedSettings ends up null.
                    response = http.execute(data, null, VippieApplication.getAppState().buildUrl("/vm.ashx"), null).body;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLogger.log.verbose("Voicemail response: " + response);

                if (response != null) {
                    try {
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(response);
                        newSettings = new EmailModeKey();
                        String email = jsonObject.getString("em");
                        // The server's "NULL" marker becomes "", the same convention
                        // VoicemailSaveTask uses when it sends.
                        newSettings.email = "NULL".equals(email) ? "" : email;
                        newSettings.mode = jsonObject.getString("vm");
                    } catch (Exception e) {
                        AppLogger.log.error("MainVoicemailActivity: problem parsing response", e);
                        newSettings = null;
                    }
                }
                fetchedSettings = newSettings;
                return null;
            }
        }

        /**
         * Installs the save-on-edit listeners, starts the fetch, then sets the email placeholder.
         * The fetch completes later on the UI thread and may overwrite the placeholder with the
         * server's address.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.voicemail_preferences);
            setHasOptionsMenu(true);

            ((CheckBoxPreference) findPreference("settings_key_voicemail_enable")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The box has already toggled when this runs, so the save sends the new state.
                    changePending = true;
                    finishOnSave = false;
                    saveVoicemailSettings(VoiceMailPreferences.this);
                    return true;
                }
            });

            findPreference("settings_key_voicemail_email").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary must be set before saving, because saveVoicemailSettings reads
                    // the email from the summary.
                    preference.setSummary((String) newValue);
                    changePending = true;
                    finishOnSave = false;
                    saveVoicemailSettings(VoiceMailPreferences.this);
                    return true;
                }
            });

            // Runs only when no task is held. A fetch started here also keeps any save from
            // starting until it finishes.
            if (voicemailTask == null) {
                voicemailTask = new VoicemailSettingsTask(getActivity(), getText(R.string.please_wait).toString(), "");
                voicemailTask.execute();
            }
            String email = findPreference("settings_key_voicemail_email").getSummary().toString();
            EditTextPreference edit = (EditTextPreference) findPreference("settings_key_voicemail_email");
            if (edit != null) {
                // This placeholder is the same string saveVoicemailSettings compares against to
                // detect "no email."
                edit.setSummary(TextUtils.isEmpty(email) ? getString(R.string.settings_key_voicemail_set_email) : email);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Up is handled by starting a fresh SettingsActivity rather than popping this
            // fragment. ScreenVideoPreferences and SipPreferences do the same.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds the video summaries and keeps the bitrate field enabled only while its checkbox is on.
     * The codecs entry opens a separate codec screen.
     */
    public static class ScreenVideoPreferences extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.screen_video_preferences);
            bindPreferenceSummaryToValue(findPreference("settings_key_video_resolution"));
            bindPreferenceSummaryToValue(findPreference("settings_key_video_frame_rate"));
            final Preference bitrate = findPreference("settings_key_video_bitrate");
            bindPreferenceSummaryToValue(bitrate);

            setHasOptionsMenu(true);

            final CheckBoxPreference bitrateEnabled = (CheckBoxPreference) findPreference("settings_key_video_bitrate_enabled");
            // Sets the initial enabled state from the saved checkbox. The listener below keeps it
            // in step with later changes.
            bitrate.setEnabled(bitrateEnabled.isChecked());
            bitrateEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A CheckBoxPreference delivers a Boolean. Other types leave the bitrate state
                    // unchanged, and true is always returned so the change is saved.
                    if (newValue instanceof Boolean) {
                        if ((boolean) newValue) {
                            bitrate.setEnabled(true);
                        } else {
                            bitrate.setEnabled(false);
                        }
                    }
                    return true;
                }
            });

            findPreference("settings_key_video_codecs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context activity = ScreenVideoPreferences.this.getActivity();
                    Codec.TYPE type = Codec.TYPE.VIDEO;
                    Intent intent = new Intent(activity, CodecActivity.class);
                    // Passes the enum name, "VIDEO", under "codecs_type" so CodecActivity knows
                    // which codec list to show.
                    intent.putExtra("codecs_type", type.name());
                    activity.startActivity(intent);
                    return true;
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the contact-sync switch. What a click does depends on whether both contact permissions
     * are held when the fragment is created.
     */
    public static class SystemPreferences extends SettingsFragment {

        public CheckBoxPreference contactsSyncPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.screen_system_settings);


            contactsSyncPref = (CheckBoxPreference) findPreference("settings_contacts_sync_enable");
            // The summary text is formatted with the app's display label.
            contactsSyncPref.setSummary(getResources().getString(R.string.settings_key_contacts_sync_summary, getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager())));

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Without READ_CONTACTS, sync is forced off in the stored settings.
                SettingsManagerImpl.getInstance().setContactsSyncEnabled(false);
            }

            // The box starts unchecked. It is re-checked from the stored setting only when both
            // READ and WRITE contacts are granted.
            contactsSyncPref.setChecked(false);
            final String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            if (CommonUtils.hasPermissions(getActivity(), permissions)) {
                contactsSyncPref.setChecked(SettingsManagerImpl.getInstance().checkContactsSyncPermission());
                contactsSyncPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Stores the new state, which the click has already toggled. Enabling
                        // clears the account's sync-finished marker and restarts the app from its
                        // launch intent. Disabling only stores the flag.
                        SettingsManagerImpl.getInstance().setContactsSyncEnabled(contactsSyncPref.isChecked());
                        if (contactsSyncPref.isChecked()) {
                            AccountManager.get(SystemPreferences.this.getActivity()).setUserData(AppAccountAuthenticator.getAccount(SystemPreferences.this.getActivity()), "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "");
                            Intent intent = SystemPreferences.this.getActivity().getPackageManager().getLaunchIntentForPackage(SystemPreferences.this.getActivity().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SystemPreferences.this.startActivity(intent);
                            SystemPreferences.this.getActivity().finish();
                        }
                        return true;
                    }
                });
            } else {
                contactsSyncPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Asks for both permissions under code 13. The outcome reaches
                        // onPermissionsGranted or onPermissionsDenied through
                        // onRequestPermissionsResult.
                        CommonUtils.requestPermissions(getActivity(), "We require Contact Permission.",
                                CONTACT_SYNC_PERMISSION_CDE,
                                permissions);
                        CheckBoxPreference chk = (CheckBoxPreference) preference;
                        // Undoes the toggle the click already made, so the box stays off until
                        // permission is granted and the app restarts.
                        chk.setChecked(false);
                        return false;
                    }
                });
            }
        }


    }

    /**
     * Binds each connection field's summary to its stored value so the current setting shows in
     * the list.
     */
    public static class SipPreferences extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.sip_preferences);
            setHasOptionsMenu(true);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.

            Preference writeCalllogsToFile = findPreference("settings_key_save_calllogs_to_file");
            // The call-log switch is stored as a boolean, so it is read with getBoolean (default
            // false) instead of bindPreferenceSummaryToValue, and its summary shows "true" or
            // "false".
            writeCalllogsToFile.setOnPreferenceChangeListener(summaryChangeListener);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(writeCalllogsToFile.getContext());
            boolean value = prefs.getBoolean(writeCalllogsToFile.getKey(), false);

            // Trigger the listener immediately with the preference's
            // current value.
            summaryChangeListener.onPreferenceChange(writeCalllogsToFile, value);

            // Each preference bound from here on must be stored as a string, because
            // bindPreferenceSummaryToValue reads it with getString.
            bindPreferenceSummaryToValue(findPreference("settings_key_user_name"));
            // The password gets no summary, so it is never shown in plain text.
            bindPreferenceSummaryToValue(findPreference("settings_key_display_name"));
            bindPreferenceSummaryToValue(findPreference("settings_key_sip_server"));
            bindPreferenceSummaryToValue(findPreference("settings_key_sip_port"));
            bindPreferenceSummaryToValue(findPreference("settings_key_auth_user_name"));
            bindPreferenceSummaryToValue(findPreference("settings_key_outbound_proxy"));
            bindPreferenceSummaryToValue(findPreference("settings_key_transport"));
            bindPreferenceSummaryToValue(findPreference("settings_key_dtmf_mode"));
            bindPreferenceSummaryToValue(findPreference("settings_key_message_type"));
            bindPreferenceSummaryToValue(findPreference("settings_key_stun_server"));

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the headers from XML, sets summaries on the about header (the version name) and the
     * site header, and removes the callthrough header. onHeaderClick still handles the callthrough
     * id if such a header is ever clicked.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings, target);
        // This keeps a reference to the framework's own list, not a copy, so the removal below and
        // the trimming in setListAdapter change the headers the framework uses.
        headers = target;
        Header callthrough = null;

        for (Header h : target) {
            if (h.id == R.id.pref_screen_about_info) {
                h.summary = VippieApplication.getVersionName();
            }
            if (h.id == R.id.pref_screen_callthrough) {
                callthrough = h;
            }
            if (h.id == R.id.pref_screen_visit_our_site) {

                h.summary = "https://www.provider.example";
            }
        }
        if (callthrough != null) {
            headers.remove(callthrough);
        }

    }

    /**
     * Request code shared by the permission request in SystemPreferences and the check in
     * onPermissionsGranted.
     */
    private static final int CONTACT_SYNC_PERMISSION_CDE = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
        // Loads the settings store from the default SharedPreferences before any fragment or
        // handler reads it through SettingsManagerImpl.
        sm.settingsStore.loadSettings(PreferenceManager.getDefaultSharedPreferences(this));
        ActionBar bar = getDelegate().getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Up in the activity finishes it and returns to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onHeaderClick(Header header, int position) {
        // The base class runs first, so headers that name a fragment or intent open normally. The
        // ids below add behavior for headers that need custom handling.
        super.onHeaderClick(header, position);

        if (header.id == R.id.pref_screen_disconnect) {

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.settings_logout_title);
            b.setMessage(getString(R.string.settings_logout_msg));
            // Logout and deactivation both ask for confirmation first. The Yes listeners receive
            // this activity and carry out the action from there.
            b.setPositiveButton(R.string.button_yes, new LogoutConfirmListener(SettingsActivity.this));
            b.setNegativeButton(R.string.button_cancel, new IgnoreDialogListener(SettingsActivity.this));
            b.create().show();
        } else if (header.id == R.id.pref_screen_deactive_account) {

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.settings_deactivate_title);
            b.setMessage(getString(R.string.settings_deactivate_msg));
            b.setPositiveButton(R.string.button_yes, new CancelMessageListener(SettingsActivity.this));
            b.setNegativeButton(R.string.button_cancel, new IgnoreDialogClickListener(SettingsActivity.this));
            b.create().show();

        } else if (header.id == R.id.pref_screen_visit_our_site) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.provider.example"));
            startActivity(intent);
        } else if (header.id == R.id.pref_screen_callthrough) {

            startActivity(new Intent(SettingsActivity.this, CallthroughActivity.class));
        } else if (header.id == R.id.pref_screen_push_notification) {

            startActivity(new Intent(SettingsActivity.this, SettingsNotificationsActivity.class));
        } else if (header.id == R.id.pref_screen_did_selector) {

            Intent intent = new Intent(SettingsActivity.this, UserDidNumberActivity.class);
            // Request code 10 is matched in onActivityResult to store the chosen number.
            startActivityForResult(intent, 10);
        } else if (header.id == R.id.pref_screen_recorded_messages) {

            Intent intent = new Intent(SettingsActivity.this, StarredMessagesActivity.class);
            intent.putExtra("all", true);
            startActivity(intent);
        } else if(header.id == R.id.settings_pref_block_list) {
            startActivity(new Intent(SettingsActivity.this, BlockListActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the number picker (code 10) is handled. The picked value
        // arrives in the result Intent's action string and is saved as the display name.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 10) {
            SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
            sm.settingsStore.setString("settings_key_display_name", data.getAction());
            sm.settingsStore.saveSettings();
        }
    }

    @Override
    public void onAttachFragment(Fragment v) {
        if (v instanceof SystemPreferences) {
            SystemPreferences sp = (SystemPreferences) v;

        }

        super.onAttachFragment(v);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the PermissionCallbacks receiver so that the two callbacks above
        // receive the outcome.
        CommonUtils.onPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public boolean onIsMultiPane() {
        // Uses two panes only on xlarge screens. screenLayout is masked to its size bits and
        // compared against SCREENLAYOUT_SIZE_XLARGE, so any larger size class also qualifies.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    /**
     * If onBuildHeaders has not filled headers, they are copied from the adapter. Every index is
     * copied, including 2 through its else branch. The first and last headers are then dropped and
     * the rest are wrapped in HeaderAdapter with a divider layout. For example, six headers leave
     * indices 1 to 4 on screen. At least two headers must be present, or remove() throws.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {

        if (headers == null) {
            headers = new ArrayList<>();
            int sz = adapter.getCount();
            for (int i = 0; i < sz; i++) {
                if (i != 2) {

                    Header header = (Header) adapter.getItem(i);
                    headers.add(header);
                } else {
                    if (i == 3) {


                    } else {
                        headers.add((Header) adapter.getItem(i));
                    }
                }
            }
        }
        headers.remove(0);
        headers.remove(headers.size() - 1);


        // The final true argument and the divider layout are passed through to HeaderAdapter,
        // which replaces the framework's default list adapter.
        HeaderAdapter headerAdapter = new HeaderAdapter(this, headers,
                R.layout.custom_header_view_with_divider,
                true);
        super.setListAdapter(headerAdapter);

    }
}
