/*
 * Opens the provisioning screen in place of the login fragment.
 */
package app.registration.login;

import android.view.View;

import java.util.Objects;

import app.registration.provisioning.ProvisioningFragment;
import unique.packagename.registration.fragment.SingleActivityLogin;

public class ProvisioningClickListener implements View.OnClickListener {

    private final RegistrationLoginFragment fragment;

    public ProvisioningClickListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The switch happens only inside SingleActivityLogin; under any other activity the click
        // does nothing.
        if (fragment.getActivity() instanceof SingleActivityLogin) {
            SingleActivityLogin activity = (SingleActivityLogin) fragment.getActivity();
            Objects.requireNonNull(activity);
            ProvisioningFragment provisioningFragment = new ProvisioningFragment();
            // replaceFragment belongs to SingleActivityLogin, which is why the activity is cast
            // first.
            activity.replaceFragment(provisioningFragment, false);
        }
    }
}
