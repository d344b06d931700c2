/*
 * Shows the toast saying the old password was wrong on the presenter's activity; as a Runnable it
 * runs on whatever thread the caller posts it to.
 */
package app.profile;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.MyProfileActivity;

public class WrongOldPasswordRunnable implements Runnable {

    public final ProfileStatusPresenter callbacks;

    public WrongOldPasswordRunnable(ProfileStatusPresenter callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {

        MyProfileActivity.showToast(
            callbacks.activity,
            callbacks.activity.getString(R.string.password_wrong_old_pass)
        );
    }
}
