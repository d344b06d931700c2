/*
 * Shows a toast on the profile activity saying the new password equals the old one.
 * PasswordChangeThread posts it to the UI thread for reply "439".
 */
package app.profile;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.MyProfileActivity;

public class PasswordEqualsErrorRunnable implements Runnable {
    public final ProfileStatusPresenter provider;

    public PasswordEqualsErrorRunnable(ProfileStatusPresenter passwordRequestCallback) {
        this.provider = passwordRequestCallback;
    }

    @Override
    public void run() {
        MyProfileActivity activity = provider.activity;
        MyProfileActivity.showToast(activity, activity.getString(R.string.new_password_equals_old_error));
    }
}
