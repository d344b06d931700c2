/*
 * Shows the password-changed toast on the activity held by the presenter; as a Runnable it runs on
 * whatever thread the caller posts it to.
 */
package app.profile;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.MyProfileActivity;

public class PasswordChangedRunnable implements Runnable {

    public final ProfileStatusPresenter callbacks;

    public PasswordChangedRunnable(ProfileStatusPresenter callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {

        MyProfileActivity.showToast(
            callbacks.activity,
            callbacks.activity.getString(R.string.password_changed)
        );
    }
}
