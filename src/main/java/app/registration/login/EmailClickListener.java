/*
 * Tapping the login field switches the fragment's LoginState to CONTROL_GROUP_MODE2; setMode
 * ignores this until the state is enabled.
 */
package app.registration.login;

import android.view.View;

public class EmailClickListener implements View.OnClickListener {

    private final RegistrationLoginFragment fragment;

    public EmailClickListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.state.setMode(RegistrationLoginFragment.LoginState.CONTROL_GROUP_MODE2);
    }
}
