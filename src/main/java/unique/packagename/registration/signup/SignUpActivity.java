/*
 * Hosts the registration screens in one fragment container and receives the RegistrationView
 * callbacks from the sign-up presenters. onCreate builds a SignUpByNumberHandler and a
 * RegistrationPresenter, then shows the start fragment chosen by an intent extra; a granted
 * permission result repeats that setup. Fragments drive the flow by calling startVerification,
 * showCodeEntry or showParameters. Presenter outcomes come back through the callback methods, most
 * of which dismiss the shared progressDialog on the main thread and then show a Toast or the next
 * screen. A successful login ends in completeLogin, which stores the credentials in settings, the
 * profile and the system account, then launches Main and closes this task.
 */
package unique.packagename.registration.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.account.AppAccountAuthenticator;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.registration.signup.SignUpCallbacks;
import app.registration.handler.RegistrationPresenter;
import app.registration.handler.RegistrationView;
import app.registration.handler.SignUpByNumberHandler;
import app.registration.ui.LogInByUsernameFragment;
import app.registration.ui.SignUpByNumberFragment;
import app.registration.ui.SignUpCodeFragment;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

import unique.packagename.Main;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import app.device.CommonUtils;

/**
 * Activity for registration process
 * starts from SignUpByNumberFragment or LogInByUsernameFragment, depending on EXTRA_START_FRAGMENT
 */
public class SignUpActivity extends AppCompatActivity implements RegistrationView {


    /**
     * Makes onCreate show SignUpByNumberFragment. An extra of 1 shows LogInByUsernameFragment
     * instead, and any other value leaves the container empty.
     */
    public final static int DEFAULT_START_FRAGMENT = 0;
    /**
     * Key of the int extra read in onCreate and onRequestPermissionsResult. A missing extra reads
     * as 0.
     */
    private final static String EXTRA_START_FRAGMENT = "EXTRA_START_FRAGMENT";

    /**
     * Created in onCreate and reset in onDestroy. startVerification uses it to run the number
     * registration, and initPrefs passes it the device id.
     */
    public SignUpByNumberHandler presenter;
    public RegistrationPresenter numberPresenter;
    /**
     * Shared progress indicator. hideProgress dismisses it and sets it back to null, so callbacks
     * that arrive after it is gone leave it alone.
     */
    public ProgressDialog progressDialog;

    public SignUpActivity() {
        new Fragment();
    }

    /**
     * DEFAULT_START_FRAGMENT - SignUpByNumberFragment
     */
    public static Intent createIntent(final Context ctx) {
        // The extra is always DEFAULT_START_FRAGMENT, so activities opened through this method
        // begin at number entry.
        final Intent intent = new Intent(ctx, SignUpActivity.class);
        intent.putExtra(EXTRA_START_FRAGMENT, DEFAULT_START_FRAGMENT);
        return intent;
    }


    @Override
    public void onLoginSucceeded(final String username, final String password, final RegistrationNumber rnumber) {
        // Presenter callbacks may arrive off the main thread, so the dialog is dismissed and the
        // next screen is started on the UI thread. The display name is passed empty, which makes
        // completeLogin fall back to the prepared number.
        runOnUiThread(() -> {
            hideProgress();
            completeLogin(username, password,"", rnumber);
        });
    }


    @Override
    public void onCredentialsReceived(final String username, final String password, final RegistrationNumber rnumber) {
        // Handled exactly like onLoginSucceeded and also ends in completeLogin with an empty
        // display name.
        runOnUiThread(() -> {
            hideProgress();
            completeLogin(username, password, "", rnumber);
        });
    }


    public void showParameters(final RegistrationParameters parameters, final RegistrationNumber rnumber) {
        // Replaces the current screen without a back-stack entry, so Back does not return to the
        // screen it replaced.
        showFragment(LogInByUsernameFragment.newInstance(parameters, rnumber), false);
    }

    public void showCodeEntry(final RegistrationNumber rnumber) {
        final Bundle bundle = new Bundle();
        // SignUpCodeFragment receives the number through its arguments under this key. Passing
        // true to showFragment lets Back return to the previous screen.
        bundle.putParcelable("KEY_REGISTRATION_NUMBER", rnumber);
        final Fragment fragment = new SignUpCodeFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, true);
    }


    @Override
    public void onNumberBlocked(final RegistrationNumber rnumber) {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, getText(R.string.registration_too_many_sms_request_from_the_same_device), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onTooManyAttempts() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, getText(R.string.registration_too_many_authorisation_attempts), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onRegistrationCompleted() {
        // Only the progress dialog is dismissed; no screen change or message follows.
        runOnUiThread(this::hideProgress);
    }

    @Override
    public void onNumberUnavailable() {
        runOnUiThread(this::hideProgress);
    }



    @Override
    public void onRegistrationTested(final Boolean isBlocked, final RegistrationNumber rnumber) {
        runOnUiThread(() -> {
            hideProgress();
            // isBlocked is not read here. The code entry screen is pushed in every case, as it is
            // in onRegistrationStarted.
            showCodeEntry(rnumber);
        });
    }

    @Override
    public void onVerificationRequested() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, getText(R.string.registration_already_assigned_number), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onNumberRejected(RegistrationNumber rnumber) {
        runOnUiThread(this::hideProgress);
    }

    @Override
    public void onNumberBanned() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, getText(R.string.registration_already_exist_number), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onNumberChanged() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, "Badly deactivated account error", Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onRegistrationPending() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, getText(R.string.registration_callback_started), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onBadCode() {
        runOnUiThread(() -> {
            hideProgress();
            Toast
                    .makeText(this, getText(R.string.registration_wrong_authorisation_code),
                            Toast.LENGTH_LONG)
                    .show();
        });
    }

    @Override
    public void onRateLimited(final RegistrationNumber rnumber) {
    }

    @Override
    public void onNumberInvalid() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, R.string.registration_try_in_hour, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void onRetry() {
        runOnUiThread(() -> {
            hideProgress();
            Toast
                    .makeText(this, getText(R.string.registration_problem_with_internet_connection),
                            Toast.LENGTH_LONG)
                    .show();
        });
    }

    @Override
    public void onResponseCode() {
        runOnUiThread(this::hideProgress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);


        presenter = new SignUpByNumberHandler(this, this);

        // The device id is passed to the handler before any fragment exists that could start a
        // registration.
        presenter.initPrefs(CommonUtils.getDeviceId(this));
        numberPresenter = new RegistrationPresenter(this, new SignUpCallbacks(this));
        final Intent intent = getIntent();
        // 0 is the default when the extra is absent, so an intent not built by createIntent also
        // starts at number entry.
        final int startFragment = intent.getIntExtra(EXTRA_START_FRAGMENT, 0);
        switch (startFragment) {
            case 0:
                showFragment(new SignUpByNumberFragment(), false);
                break;

            case 1:
                // Username login opens with blank parameters and a number with empty iso and code.
                // The two-argument RegistrationNumber constructor marks that number as an e-mail
                // registration.
                showFragment(LogInByUsernameFragment.newInstance( new RegistrationParameters("", "", "", ""),
                        new RegistrationNumber("", "")), false);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is reset before the superclass tears the activity down.
        presenter.reset();
        super.onDestroy();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5 is handled; results for other codes are ignored.
        if(requestCode == 5 ){
            boolean permission = true;
            // An empty result array leaves permission true. Android delivers empty arrays when a
            // request is cancelled, so setup still goes ahead in that case.
            if(grantResults.length > 0){
                for (int grantResult : grantResults) {
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        // A single denied entry is enough to close the activity.
                        permission = false;
                    }
                }
            }
            if(permission){
                // Repeats the onCreate setup after the grant. The existing handler gets the device
                // id again, numberPresenter is replaced and the start fragment is shown again.
                presenter.initPrefs(CommonUtils.getDeviceId(this));
                numberPresenter = new RegistrationPresenter(this, new SignUpCallbacks(this));
                final Intent intent = getIntent();
                final int startFragment = intent.getIntExtra(EXTRA_START_FRAGMENT, 0);
                switch (startFragment) {
                    case 0:
                        showFragment(new SignUpByNumberFragment(), false);
                        break;

                    case 1:
                        showFragment(LogInByUsernameFragment.newInstance( new RegistrationParameters("", "", "", ""),
                                new RegistrationNumber("", "")), false);
                }
            }else{
                finish();
            }
        }
    }

    @Override
    public void onCodePending() {
        runOnUiThread(() -> {
            hideProgress();
            Toast.makeText(this, R.string.registration_wrong_number, Toast.LENGTH_LONG).show();
        });
    }



    @Override
    public void onFeedbackSent(final boolean isSuccess) {
        runOnUiThread(() -> {
            final Toast toast;
            if (isSuccess) {
                toast = Toast.makeText(this, getText(R.string.registration_we_will_get), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this, getText(R.string.registration_we_will_get_error), Toast.LENGTH_LONG);
            }
            toast.show();
        });
    }

    // HELPER FUNCTIONS


    public void completeLogin(final String userId, final String accessToken, String displayName, final RegistrationNumber rnumber) {

        // Both callers in this class pass an empty name, so the prepared number becomes the
        // display name candidate. For example, code 48 and number 500100200 give 48500100200.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(displayName)) {
            displayName = rnumber.preparedNumber;
        }


        final SettingsStore settingsStore = SettingsManagerImpl.getInstance().settingsStore;
        // Each entry is looked up by key and its value overwritten. The access token is stored as
        // the password.
        settingsStore.settings.get("settings_key_user_name").value = userId;
        settingsStore.settings.get("settings_key_password").value = accessToken;
        settingsStore.settings.get("settings_key_country_code").value = rnumber.countryCode;
        settingsStore.settings.get("settings_key_country_iso").value = rnumber.countryIso;
        settingsStore.settings.get("settings_key_registration_username").value = rnumber.preparedNumber;

        // Second fallback: if the prepared number is also empty, as it is for e-mail registrations
        // built without a number, the user id becomes the display name.
        if (TextUtils.isEmpty(displayName)) {
            settingsStore.settings.get("settings_key_display_name").value = userId;
        } else {
            settingsStore.settings.get("settings_key_display_name").value = displayName;
        }

        // Writes the updated values through the store before the profile and account steps run.
        settingsStore.saveSettings();

        final SharedProfileEditor profileEditor = (SharedProfileEditor) ProfileManager
                .getCurrentProfile()
                .edit();
        // The login is also kept under the LOGIN profile key, separately from the settings store.
        profileEditor.editor.putString(MyProfileEntry.LOGIN.name(), userId);
        profileEditor.editor.commit();

        // The access token is passed for both of the trailing arguments.
        AppAccountAuthenticator.createAccount(this, userId, accessToken, accessToken);


        final Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP together with finishAffinity removes the registration screens from the task,
        // so Back from Main does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void startVerification(final RegistrationNumber rnumber) {
        if (progressDialog != null) {
            progressDialog = ProgressDialog
                    .show(this, getText(R.string.profile_progress_title), getText(R.string.please_wait));
        }
        // This local AlertDialog shadows the field, so hideProgress never dismisses it; it is
        // handed to presenter.startRegistration.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setView(R.layout.layout_progress_dialog);
        final AlertDialog progressDialog = builder.create();
        progressDialog.show();


        presenter.startRegistration(rnumber,"-1", false, progressDialog);
    }

    public final void showFragment(final Fragment fragment, final boolean isAddWhenChange) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment occupies contentFragment. With isAddWhenChange the
        // transaction is recorded so Back reverses it; otherwise Back cannot undo it.
        ft.replace(R.id.contentFragment, fragment);


        if (isAddWhenChange) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onRegistrationStarted(RegistrationNumber rnumber) {
        runOnUiThread(() -> {
            hideProgress();
            // Same navigation as onRegistrationTested: the code entry screen is pushed for the
            // number that was just registered.
            showCodeEntry(rnumber);
        });
    }

    @Override
    public void onRegistrationResumed(RegistrationNumber rnumber) {
        hideProgress();
    }
}
