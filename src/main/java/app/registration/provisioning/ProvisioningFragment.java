/*
 * Lets the user redeem a provisioning code to set up an account. Tapping the pass button, or using
 * the keyboard's next action, checks that the code is non-empty and that a network is available,
 * then runs a ProvisionTask with a ProvisioningAction for that code. On success the returned
 * credentials create the account and a profile fetch follows. RegistrationCallback then copies the
 * profile into settings and opens the contact synchronization options, closing the registration
 * screens. The email button swaps in the login fragment when the host is SingleActivityLogin.
 */
package app.registration.provisioning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import java.util.Objects;

import app.base.TrackedFragment;
import app.account.AppAccountAuthenticator;
import app.http.HttpRequestAsyncTask;
import app.profile.ProfileManager;
import app.profile.UserProfile;
import app.registration.login.RegistrationLoginFragment;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class ProvisioningFragment extends TrackedFragment {

    public EditText provisioningInput;
    public LinearLayout passButton;
    public ProvisionTask provisionTask;
    /**
     * Provisioned login, set when the request succeeds; RegistrationCallback uses it as the
     * display name when the profile has no phone.
     */
    public String username;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.registration_provisioning);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = View.inflate(getActivity(), R.layout.registration_provisioning_fragment, null);

        provisioningInput = (EditText) view.findViewById(R.id.provisioning);
        provisioningInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The next action is routed through the button so both paths share the same
                // validation; passButton is assigned below, before any key event can arrive.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passButton.performClick();
                    return true;
                }
                return false;
            }
        });
        passButton = (LinearLayout) view.findViewById(R.id.registration_vippie_pass_button);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a code made of spaces is sent as
                // typed.
                if ("".equals(provisioningInput.getText().toString())) {
                    provisioningInput.setError(getString(R.string.registration_provisioning_miss));
                } else {
                    provisioningInput.setError(null);
                    // A failure to hide the keyboard is logged and does not stop the submission.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && getActivity().getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        Log.e("ProvisioningFragment", "Problem hiding keyboard, will not hide", e);
                    }

                    if (!MyFirebaseMessagingService.MessagingUtils.isNetworkAvailable(getActivity())) {
                        provisioningInput.setError(getString(R.string.internet_not_available));
                    } else {
                        // Each submission makes a new task and replaces the stored one, so
                        // onDestroy cancels only the most recent task.
                        provisionTask = new ProvisionTask(getActivity());
                        provisionTask.execute(new IHttpAction[]{new ProvisioningAction(provisioningInput.getText().toString())});
                    }

                }
            }
        });


       view.findViewById(R.id.button_email).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Outside SingleActivityLogin the tap does nothing.
               if(getActivity() instanceof SingleActivityLogin) {
                   SingleActivityLogin s = (SingleActivityLogin) getActivity();
                   Objects.requireNonNull(s).replaceFragment(new RegistrationLoginFragment(), false);
               }


           }
       });
 

        return view;
    }

    @Override
    public void onDestroy() {

        // Stops a request that is still running when the fragment goes away.
        if (provisionTask != null) {
            provisionTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            getActivity().getContentResolver().unregisterContentObserver(null);
        } catch (Exception e) {
            AppLogger.log.warn("HFProxyActivationCodeInputActivity: Error unregistering ActivationCode request receiver");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public class ProvisionTask extends HttpRequestAsyncTask {

        public ProvisionTask(Context ctx) {
            super(true, ctx);
        }

        @Override
        public void onResult(HttpActionResponse response) {
            // AUTH_FAIL comes from an unparsable reply in ProvisioningAction. It and HTTP 404 both
            // mean a bad code and show the pass button again, while any other outcome is reported
            // as a connection failure.
            if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                String[] credittials = response.getValues();
                username = credittials[0];
                // credittials[0] and credittials[1] are the username and password from
                // ProvisioningAction; the entered code is passed along as the fourth argument.
                AppAccountAuthenticator.createAccount(getActivity(), credittials[0], credittials[1], provisioningInput.getText().toString());

                // The flow continues in RegistrationCallback once the profile arrives.
                ProfileManager.fetchProfile(getActivity(), new RegistrationCallback(), true);

            } else if (HttpActionResponse.Status.AUTH_FAIL.equals(response.getStatus())) {
                provisioningInput.setError(getString(R.string.registration_provisioning_error));
                passButton.setVisibility(View.VISIBLE);
            }else if (response.getStatusCode() == 404){
               provisioningInput.setError(getString(R.string.registration_provisioning_error));
               passButton.setVisibility(View.VISIBLE);

            } else {
                provisioningInput.setError(getString(R.string.http_connection_failed));
            }
        }
    }

    public class RegistrationCallback implements ProfileManager.ProfileCallback {

        @Override
        public void onSuccess(UserProfile profile) {

            SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
            // Each setting entry is overwritten in memory and persisted by the single saveSettings
            // call below.
            store.settings.get("settings_key_country_code").value = profile.getPrefix();
            store.settings.get("settings_key_country_iso").value = profile.getCountryIso();
            store.settings.get("settings_key_registration_username").value = profile.getPhone();

            // The display name falls back to the provisioned username: a profile with an empty
            // phone shows that username, otherwise it shows the phone.
            if (TextUtils.isEmpty(profile.getPhone())) {
                store.settings.get("settings_key_display_name").value = username;
            } else {
                store.settings.get("settings_key_display_name").value = profile.getPhone();
            }
            store.saveSettings();

            Intent intent = new Intent(getActivity(), SynchronizationOptionsActivity.class);
            // CLEAR_TOP together with finishAffinity removes the registration activities, so back
            // does not return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ProvisioningFragment.this.startActivity(intent);
            getActivity().finishAffinity();
        }

        @Override
        public void onFailure() {

        }
    }

}
