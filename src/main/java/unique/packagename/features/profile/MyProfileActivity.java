/*
 * Shows and edits the signed-in user's profile: avatar, presence status, phone number, email and
 * username. onCreate opens a progress dialog, asks ProfileManager for the profile and wires the
 * views, and RegistrationCallback later fills them from the fetched profile and starts a DID offer
 * fetch. onResume and onPause register and remove the avatar and SIP registration listeners as a
 * pair. Several callbacks share the public fields and the progressDialog. onDestroy may upload the
 * edited profile and then re-registers the SIP account on a background thread.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.dialog2.ActionDialog;
import app.dialog2.DialogHolder;
import app.dialog2.PresenceSaveListener;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.dialer.callmode.RegistrationIconController;
import app.registration.changenumber.ChangeNumberFragment;
import app.registration.listener.IndexChangedListener;
import app.account2.SettingsManagerImpl;
import app.sip.SipException;
import app.sip.SipManager2;
import app.avatar.AvatarDownloader;
import app.avatar.AvatarListener;
import app.profile.DidOfferFetchThread;
import app.profile.OpenAccountListener;
import app.profile.OpenDetailsListener;
import app.profile.OpenDidNumberListener;
import app.profile.PasswordRequester;
import app.profile.ProfileEditor;
import app.profile.ProfileManager;
import app.profile.ProfileRefreshCallback;
import app.profile.ProfileStatusPresenter;
import app.profile.SaveNameClickListener;
import app.profile.SharedProfileEditor;
import app.profile.UserProfile;
import app.profile.ValueConfirmClickListener;
import app.profile.ui.dialog.PasswordDialog;
import app.profile.ui.dialog.SetEmailDialog;
import app.profile.ui.dialog.SetUsernameDialog;

import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.imageloader.AppImageLoader;

public class MyProfileActivity extends BaseActivity
		implements IndexChangedListener, ChangeNumberFragment.OnChangeNumberResult, PhotoChangeDialogFragment.OnAvatarChangedListener {
    public static final int DEFAULT_ID = 0;

    public PasswordDialog pendingDialog;
    public ImageView avatarImage;
    public ImageView avatarStatusIcon;
    public TextView emailView;
    public TextView statusView;
    public TextView vippieIdView;
    public TextView passwordView;
    public TextView phoneView;

    public ProgressDialog progressDialog;
    public AvatarListener avatarListener;
    public RegistrationIconController avatarPresence;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * activity. It turns result codes into toasts: -1 shows the id error, 409 and 410 show the
     * email errors, and any other code is ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case -1:
                    // The error text is a format string filled with the app name, so one resource
                    // serves every branding.
                    Toast.makeText(MyProfileActivity.this,
                            String.format(getString(R.string.profile_error_id_error), getString(org.webrtc.R.string.app_name)),
                            Toast.LENGTH_LONG).show();
                    break;
                case 409:
                    showToastResource(MyProfileActivity.this, R.string.profile_error_email_used);
                    break;
                case 410:
                    showToastResource(MyProfileActivity.this, R.string.profile_error_email_wrong);
                    break;
                default:
                    break;
            }
        }
    };
    public SetEmailDialog emailDialog;
    public SetUsernameDialog vippieIdDialog;
	
	/**
	 * Set first from the return value of fetchProfile in onCreate, then replaced by
	 * RegistrationCallback.onSuccess with the fetched profile.
	 */
	public UserProfile account = null;
	/**
	 * Only read in onDestroy. When both it and account are non-null, it is cast to
	 * SharedProfileEditor to upload, so any value stored here must be of that type.
	 */
	public ProfileEditor accountHandle = null;

    /**
     * Uses LENGTH_LONG for resource messages, while showToast below uses LENGTH_SHORT for raw
     * strings.
     */
    public static void showToastResource(final MyProfileActivity context, final int msgId) {
        Toast.makeText(context, context.getString(msgId), Toast.LENGTH_LONG).show();
    }

    public static void showToast(final MyProfileActivity context, final String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built in onCreate before the profile fetch so that onSuccess can hand it to
     * DidOfferFetchThread.
     */
    public PasswordRequester taskQueue;

    /**
     * Static, taking the views as arguments, so any AppCompatActivity can open the status dialog.
     * The text box is prefilled from tv. The radio button follows the current presence status: 2
     * and 3 both select online, 4 away and 5 busy, and any other value leaves none checked.
     * PresenceSaveListener receives the edit text, tv, the radio group and the tiny icon so it can
     * write the result back.
     */
    public static void showStatusDialog(TextView tv, ImageView ivTiny, AppCompatActivity activity) {
        DialogHolder dialogHolder = new DialogHolder(activity);
        dialogHolder.dialog = new ActionDialog(dialogHolder.activity);
        String title = dialogHolder.activity.getString(R.string.dialog_set_status_title);
        TextView titleView = dialogHolder.dialog.titleView;
        if (titleView != null) {
            titleView.setText(title);
        }
        dialogHolder.dialog.setActionsVisible(true);
        View content = dialogHolder.dialog.inflateInto(R.layout.set_status_dialog);
        EditText et = (EditText) content.findViewById(R.id.enter_status_et);
        et.setText(tv.getText());
        RadioGroup rg = (RadioGroup) content.findViewById(R.id.presence_group);
        switch (ProfileManager.getCurrentProfile().getPresenceStatus()) {
            case 2:
            case 3:
                rg.check(R.id.presence_online);
                break;
            case 4:
                rg.check(R.id.presence_away);
                break;
            case 5:
                rg.check(R.id.presence_busy);
                break;
        }
        dialogHolder.dialog.okButton.setOnClickListener(new PresenceSaveListener(dialogHolder, et,  tv, rg, ivTiny));
        // Makes the soft keyboard open with the dialog, so the status text can be edited at once.
        dialogHolder.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogHolder.dialog.show();
    }

    /**
     * Touches avatarImage, so it has to run on the UI thread; onAvatarChanged posts it there.
     */
    public final void refreshAvatar() {
        AvatarManager avatarManager = AvatarManager.getInstance();
		String path = avatarManager.getMyAvatarPath();
		AppImageLoader.getInstance().displayPhoto(path, avatarImage, getString(R.string.message_me), 0);
    }

    /**
     * Empty input clears the field and re-attaches the change-number click. Any other value gets a
     * plus sign in front, e.g. "48123" becomes "+48123". An existing "+" is not checked for.
     */
    public final void showPhoneNumber(String newNumber) {
        String firstPart = newNumber;
        if (firstPart.length() == 0) {
            this.phoneView.setText("");
            setupPhoneClick();
            return;
        }
        this.phoneView.setText("+" + firstPart);
    }

    /**
     * The fragment replaces the whole content root and is tagged with its simple class name.
     * onBackPressed finds it by that same tag. It is not added to the back stack, which is why
     * onBackPressed removes it by hand.
     */
    public final void setupPhoneClick() {
        AppLogger.log.debug("xxx mPhone.getText()" + this.phoneView.getText());
        this.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNumberFragment fragment = new ChangeNumberFragment();
                FragmentTransaction transaction = MyProfileActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, fragment, ChangeNumberFragment.class.getSimpleName());
                transaction.commit();
            }
        });
    }

    /**
     * Any earlier dialog is dismissed first so that two never stack. Back can cancel it, but a
     * touch outside cannot. Cancelling shows a toast and finishes the activity.
     */
    public final void showProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = ProgressDialog.show(this, getText(R.string.profile_progress_title), getText(R.string.profile_progress_message));
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLogger.log.debug("MyProfile: profile data obtaining canceled");
                Toast.makeText(MyProfileActivity.this, MyProfileActivity.this.getString(R.string.profile_data_canceled), Toast.LENGTH_LONG).show();
                MyProfileActivity.this.finish();
            }
        });
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Result from ChangeNumberFragment. It goes through showPhoneNumber, so an empty number clears
     * the field.
     */
    @Override
    public void onNumberChanged(String newNumber) {
        showPhoneNumber(newNumber);
    }

    /**
     * runOnUiThread lets this be called from any thread. On the UI thread it runs at once,
     * otherwise it is queued there.
     */
    @Override
    public void onAvatarChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyProfileActivity.this.refreshAvatar();
            }
        });
    }

    /**
     * Only RESULT_OK (-1) is handled. Request code 6 is swallowed, and other codes go to super.
     * Results that are not OK are dropped without reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            switch (requestCode) {
                case 6:
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }
    }

    @Override
    public void onIndexChanged(int newIndex) {
    }

    /**
     * If the change-number fragment is added and visible, back removes it instead of leaving the
     * screen. If it exists but is hidden or detached, back does nothing.
     */
    @Override
    public void onBackPressed() {
        Fragment existingFragment = (ChangeNumberFragment) getSupportFragmentManager().findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
        if (existingFragment == null) {
            super.onBackPressed();
        } else if (existingFragment.isAdded() && existingFragment.isVisible()) {
            FragmentTransaction ft = existingFragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(existingFragment);
            ft.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_activity);
        this.taskQueue = new PasswordRequester(new ProfileStatusPresenter(this));
        showProgressDialog();
        // The returned profile is read right below for the email and username, so it must be
        // non-null before the callback ever fires.
        this.account = ProfileManager.fetchProfile(this, new RegistrationCallback(), true);
		
        this.avatarImage = (ImageView) findViewById(R.id.avatar_image);
        this.avatarStatusIcon = (ImageView) findViewById(R.id.avatar_status_icon);
        this.phoneView = (TextView) findViewById(R.id.profile_your_number_val);
        // Attached before any number is known, so the phone row opens the change-number screen
        // from the start.
        setupPhoneClick();
        this.emailView = (TextView) findViewById(R.id.profile_email_val);
        this.emailView.setText(this.account.getEmail());
        this.emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProfileActivity.this.emailDialog = new SetEmailDialog(MyProfileActivity.this, MyProfileActivity.this.emailView);
                MyProfileActivity.this.emailDialog.okButton.setOnClickListener(new ValueConfirmClickListener(MyProfileActivity.this));
                MyProfileActivity.this.emailDialog.show();
            }
        });
        // Added after the initial setText, so only later changes fire it. That includes the
        // setText in RegistrationCallback.onSuccess. Any change marks DISABLE_EMAIL_UPLOAD as true
        // in a per-user preferences file.
        this.emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The file name is "profile" plus the current user name, and mode 0 is
                // MODE_PRIVATE. commit() writes synchronously.
                VippieApplication.appContext.getSharedPreferences("profile" + SettingsManagerImpl.getInstance().getUserName(), 0)
                        .edit().putBoolean(MyProfileEntry.DISABLE_EMAIL_UPLOAD.name(), true).commit();
            }
        });
        this.vippieIdView = (TextView) findViewById(R.id.profile_vippie_id_val);
        this.vippieIdView.setText(this.account.getUsername());
        this.vippieIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log.debug("MyProfileActivity: showSetVippieIdDialog");
                MyProfileActivity.this.vippieIdDialog = new SetUsernameDialog(MyProfileActivity.this);
                MyProfileActivity.this.vippieIdDialog.okButton.setOnClickListener(new SaveNameClickListener(MyProfileActivity.this));
                MyProfileActivity.this.vippieIdDialog.show();
            }
        });
        this.vippieIdView.setHint(String.format(getString(R.string.profile_vippie_id), new Object[]{getString(org.webrtc.R.string.app_name)}));
        this.statusView = (TextView) findViewById(R.id.profile_status);
        this.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showStatusDialog(statusView, avatarStatusIcon, MyProfileActivity.this);
            }
        });
        LinearLayout profileDetailsLayout = (LinearLayout) findViewById(R.id.profile_details_section);
        LinearLayout didNumberLayout = (LinearLayout) findViewById(R.id.dids_details_section);
		LinearLayout accountLayout = (LinearLayout) findViewById(R.id.account_details_section);
        this.passwordView = (TextView) findViewById(R.id.profile_password_val);
        this.statusView.setHint(getString(R.string.profile_my_status));
        // The avatar picker reports back through onAvatarChanged, which this activity implements.
        this.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				PhotoChangeDialogFragment.newInstance(true).show(getSupportFragmentManager(), "photoChange");
            }
        });
        profileDetailsLayout.setOnClickListener(new OpenDetailsListener(this));
        didNumberLayout.setOnClickListener(new OpenDidNumberListener(this));
        accountLayout.setOnClickListener(new OpenAccountListener(this));
        // Wraps the status icon. Its registrationListener is added to the SIP manager in onResume
        // and removed in onPause.
        avatarPresence = new RegistrationIconController(this.avatarStatusIcon);
        avatarPresence.refreshStatus();
        // Created once here. onResume subscribes it to AvatarManager only when the profile has no
        // avatar timestamp, and onPause unsubscribes it.
        this.avatarListener = new ProfileRefreshCallback(this);
        refreshAvatar();
    }

    /**
     * The profile is uploaded only when both account and accountHandle are set. SIP registration
     * runs on a new thread so onDestroy does not wait for it, and a SipException is only printed.
     */
    @Override
    public void onDestroy() {
        AppLogger.log.debug("MyProfileActivity: onDestroy");
        if (account != null && accountHandle != null) {
            ((SharedProfileEditor) accountHandle).uploadProfile(this, null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SipManager2.registerAccount();
                } catch (SipException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log.debug("MyProfileActivity: onPause");
        AvatarManager.getInstance().listeners.remove(this.avatarListener);
        ((AbstractSipManager) this.avatarPresence.account).removeListener(this.avatarPresence.registrationListener);
    }

    /**
     * Refreshes the status text and, when the settings hold a registration username, the phone
     * number. A non-zero avatar timestamp means the avatar is shown straight away. With zero, the
     * listener subscribes and an AvatarDownloader goes to the front of the manager's handler queue
     * while the manager is locked. If there is no handler, this is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AbstractSipManager) this.avatarPresence.account).addListener(this.avatarPresence.registrationListener);
        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();

        this.statusView.setText(ProfileManager.getCurrentProfile().getPresenceText());
        String number = settingsManager.getRegistrationUsername();
        if (!TextUtils.isEmpty(number)) {
            showPhoneNumber(number);
        }

		if (ProfileManager.getCurrentProfile().getAvatarTimestamp() != 0) {
            refreshAvatar();
        } else {
            AvatarManager.getInstance().listeners.add(this.avatarListener);
            AvatarManager avatarManager = AvatarManager.getInstance();
            synchronized (avatarManager) {
                if (!avatarManager.hasHandler()) {
                    AppLogger.log.error("AvatarManager handler is null!");
                } else {
                    avatarManager.handler.postAtFrontOfQueue(new AvatarDownloader(avatarManager));
                }
            }
        }
    }

    /**
     * Clears the field after dismissing, so a later showProgressDialog starts fresh and onFailure
     * skips the dismiss.
     */
    @Override
    public void onStop() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        super.onStop();
    }

    @Override
	public String getTitleText() {
        return getString(R.string.more_my_profile);
    }

	/**
	 * Receives the result of the profile fetch started in onCreate.
	 */
	public class RegistrationCallback implements ProfileManager.ProfileCallback {
        public RegistrationCallback() {
        }

        /**
         * Stores the fetched profile and fills the username and email views. A non-empty username
         * locks the username view by removing its click listener and making it unfocusable. A
         * non-empty phone is shown and saved under the registration-username settings key, with
         * success or failure logged. The DID offer fetch starts only if the activity is not
         * finishing.
         */
        @Override
        public void onSuccess(UserProfile account) {
            MyProfileActivity.this.account = account;
            String vippieId = account.getUsername();
			MyProfileActivity.this.vippieIdView.setText(vippieId);
			// This setText triggers the email TextWatcher, which sets DISABLE_EMAIL_UPLOAD.
			MyProfileActivity.this.emailView.setText(MyProfileActivity.this.account.getEmail());
			if (!TextUtils.isEmpty(vippieId)) {
                MyProfileActivity.this.vippieIdView.setOnClickListener(null);
                MyProfileActivity.this.vippieIdView.setFocusable(false);
            }
            final String number = MyProfileActivity.this.account.getPhone();
            if (!TextUtils.isEmpty(number)) {
                MyProfileActivity.this.showPhoneNumber(number);
                SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
                if (settingsManager.settingsStore.setString("settings_key_registration_username", number)) {
                    settingsManager.settingsStore.saveSettings();
                    AppLogger.log.info("Stored registration number");
                } else {
                    AppLogger.log.warn("Couldn't store registration number");
                }
            }
            if (!MyProfileActivity.this.isFinishing()) {
                new DidOfferFetchThread(MyProfileActivity.this.taskQueue).start();
            }
        }

        /**
         * Dismisses the progress dialog but keeps the reference. It then locks both the email and
         * username views so neither can be edited without a loaded profile.
         */
        @Override
        public void onFailure() {            
			if (MyProfileActivity.this.progressDialog != null) {
				MyProfileActivity.this.progressDialog.dismiss();
			}
            MyProfileActivity.this.emailView.setOnClickListener(null);
            MyProfileActivity.this.emailView.setFocusable(false);
            MyProfileActivity.this.vippieIdView.setOnClickListener(null);
            MyProfileActivity.this.vippieIdView.setFocusable(false);
        }
    }
}
