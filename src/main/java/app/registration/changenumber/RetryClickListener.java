/*
 * Reopens the create-number dialog for the number captured at construction. NumberSubmitListener
 * installs a new instance on the callback button after each accepted number.
 */
package app.registration.changenumber;

import android.view.View;

import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.data.RegistrationNumber;

public class RetryClickListener implements View.OnClickListener {
    public final RegistrationFragment fragment;
    public final RegistrationNumber number;

    public RetryClickListener(RegistrationFragment fragment, RegistrationNumber number) {
        this.fragment = fragment;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        fragment.showCreateNumberDialog(number);
    }
}
