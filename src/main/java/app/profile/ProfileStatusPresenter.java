/*
 * Implements PasswordCallback for the profile activity by turning password-request outcomes into
 * UI work. Each callback wraps its work in runOnUiThread, so worker threads can call it directly.
 * The activity reference is shared with this package's runnables, which read callbacks.activity.
 * The two dialog methods show or hide the activity's progressDialog and do nothing when that field
 * is null.
 */
package app.profile;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.MyProfileActivity;

public class ProfileStatusPresenter implements PasswordCallback {

    public final MyProfileActivity activity;

    public ProfileStatusPresenter(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showCommunicationError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyProfileActivity.showToast(activity, activity.getString(R.string.password_communication_error));
            }
        });
    }

    @Override
    public void showUnknownError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyProfileActivity.showToast(activity, activity.getString(R.string.password_unknown_error));
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a dialog that is showing, and skips the dismiss while the
                // activity is finishing so the dialog is not touched during teardown.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    if(!activity.isFinishing()) {
                        activity.progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void restoreProgressDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reshows the dialog through showProgressDialog only when it exists but is hidden,
                // so a call while it is already visible does nothing.
                if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                    activity.showProgressDialog();
                }
            }
        });
    }
}
