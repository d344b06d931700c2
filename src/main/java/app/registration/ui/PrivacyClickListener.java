/*
 * Opens the privacy page in the in-app web view when the privacy link is tapped, marking the
 * viewer as outside a registered user's scope and turning zooming on.
 */
package app.registration.ui;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.SimpleWebView;

public class PrivacyClickListener implements View.OnClickListener {

    public final SignUpByNumberFragment fragment;

    public PrivacyClickListener(SignUpByNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), SimpleWebView.class)
                .putExtra("extra_scope_of_registered_user", false)
                .putExtra("extra_uri", "https://www.sampledialer.example/mobile/privacy.html")
                .putExtra("extra_zooming", true));

    }
}
