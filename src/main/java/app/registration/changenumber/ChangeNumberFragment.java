/*
 * Runs the registration flow for replacing the account's phone number inside a dimmed,
 * dialog-style container. On attach, the host activity is captured as the result listener; the
 * flow opens at step 1, and isUpdatingNumber reports true to the base flow. When login succeeds,
 * saveUserData writes the new SIP credentials and number to the settings store and re-registers
 * the SIP service if it has a context. It then tells the host the new number and removes this
 * fragment.
 */
package app.registration.changenumber;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.registration.listener.IndexChangedListener;
import sip.service.ReinitTask;
import sip.service.SipServiceManager;

import androidx.fragment.app.FragmentTransaction;

import app.logging.AppLogger;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.sip.SipManager;

public class ChangeNumberFragment extends RegistrationFragment implements IndexChangedListener {
    /**
     * Views set by inflateLayout: containerView is the root returned to the base class, and
     * activityView holds the info text.
     */
    public View activityView;
    public View containerView;
    public View groupView;
    public ChangeNumberFragment.OnChangeNumberResult resultListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnChangeNumberResult. Failing at attach time means
        // saveUserData can call resultListener without a null check.
        try {
            this.resultListener = (ChangeNumberFragment.OnChangeNumberResult)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChangeNumberResult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the base view exists, so the flow opens at step 1, the same step
        // FocusChangeListener returns to.
        this.stepController.setStep(1);
        return view;
    }

    @Override
    public String getActivatedAccountMessage() {
        return getText(R.string.registration_set_new_number_set).toString();
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the outer container becomes the fragment's root view.
        this.containerView = inflater.inflate(R.layout.dimmed_dialog_custom_container, null);
        LinearLayout containerLayout = (LinearLayout) this.containerView.findViewById(R.id.container);
        // With attachToRoot true, inflate returns the parent, so groupView is containerLayout
        // itself rather than the inflated group. findViewById still reaches activity_view through
        // it.
        this.groupView = inflater.inflate(R.layout.change_number_group_view, containerLayout, true);
        this.activityView = this.groupView.findViewById(R.id.activity_view);
        TextView infoText = (TextView) this.activityView.findViewById(R.id.registration_create_info);
        infoText.setText(this.getActivity().getResources().getString(R.string.registration_activation_new_number));
        return this.containerView;
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.change_number_group_view;
    }

    @Override
    public void saveUserData(String sipUserId, String sipPassword, String userEmail, RegistrationNumber number) {
        SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
        // Each key must already exist in the store, because the result of get is dereferenced
        // directly. The prepared number becomes both the registration username and the display
        // name.
        store.settings.get("settings_key_user_name").value = sipUserId;
        store.settings.get("settings_key_password").value = sipPassword;
        store.settings.get("settings_key_registration_username").value = number.preparedNumber;
        store.settings.get("settings_key_display_name").value = number.preparedNumber;
        // Persisted before the reinit task is posted, so the task is queued only after the new
        // values are stored.
        store.saveSettings();
        AppLogger.log.info("ChangeNumberFragment reregistering");
        // Re-register with the new settings when the SIP service is running
        SipManager.getInstance();
        if (SipManager.sipContext != null) {
            SipServiceManager.serviceHandler.post(new ReinitTask());
        }
        // The host is notified first; then the fragment removes itself with an asynchronous
        // commit.
        resultListener.onNumberChanged(number.preparedNumber);
        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public boolean isUpdatingNumber() {
        return true;
    }

    public interface OnChangeNumberResult {
          void onNumberChanged(String number);
    }
}
