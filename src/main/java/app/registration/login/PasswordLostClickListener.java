package app.registration.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the provider's password reset page, as the sign-up screen's "forgot password" does.
 */
public class PasswordLostClickListener implements View.OnClickListener {

    private final RegistrationLoginFragment fragment;

    public PasswordLostClickListener(RegistrationLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://dialer.hosting.example/VUP/resetpassword")));
    }
}
