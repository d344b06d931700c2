/*
 * Opens the terms page in SimpleWebView when a registration fragment's terms link is tapped, with
 * zooming on and the registered-user scope flag off.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.SimpleWebView;

public class TermsLinkClickListener implements View.OnClickListener {
    public final BaseRegistrationFragment owner;

    public TermsLinkClickListener(BaseRegistrationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final boolean scopeOfRegisteredUser = false;
        Intent intent = new Intent(owner.activity, SimpleWebView.class);
        intent.putExtra("extra_scope_of_registered_user", scopeOfRegisteredUser);
        intent.putExtra("extra_uri", "https://www.dialer.example/mobile/terms.html");
        intent.putExtra("extra_zooming", true);
        // The fragment starts the activity; owner.activity only serves as the intent's context.
        owner.startActivity(intent);
    }
}
