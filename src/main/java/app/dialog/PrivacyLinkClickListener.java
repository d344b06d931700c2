/*
 * Opens the privacy policy page from WelcomeActivity in SimpleWebView, with zooming on and the
 * registered-user scope flag set to false.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.SimpleWebView;
import unique.packagename.registration.WelcomeActivity;

public final class PrivacyLinkClickListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public PrivacyLinkClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final boolean scopeOfRegisteredUser = false;
        Intent intent = new Intent(activity, SimpleWebView.class);
        intent.putExtra("extra_scope_of_registered_user", scopeOfRegisteredUser);
        intent.putExtra("extra_uri", "https://www.dialer.example/mobile/privacy.html");
        intent.putExtra("extra_zooming", true);
        // Started from the activity itself, whereas PrivacyPolicyLinkClickListener starts it
        // through the owning fragment.
        activity.startActivity(intent);
     }
}
