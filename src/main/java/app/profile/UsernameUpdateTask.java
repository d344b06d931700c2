/*
 * Runnable that applies a username-change reply to the profile screen by matching the status text.
 * "408" shows an in-use error on the dialog's input field. "405" and any other status except "200"
 * each show a toast. "200" puts the name in the view and in storage.
 */
package app.profile;

import com.cloudphone.xwebphone.R;

import app.profile.ui.dialog.SetUsernameDialog;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.MyProfileEntry;

public class UsernameUpdateTask implements Runnable {
    public final MyProfileActivity activity;
    public final String status;
    public final String username;

    public UsernameUpdateTask(MyProfileActivity parent, String status, String username) {
        activity = parent;
        this.status = status;
        this.username = username;
    }

    @Override
    public void run() {
        if ("408".equals(status)) {
            SetUsernameDialog dialog = activity.vippieIdDialog;
            String error = dialog.activity.getString(R.string.set_username_already_in_use_please_choose_another);
            dialog.inputLayout.setErrorEnabled(true);
            dialog.inputLayout.setError(error);
            // The progress bar is toggled only on the "408" path, and the dialog stays open for
            // another try.
            activity.vippieIdDialog.toggleProgressBar();
        } else if ("405".equals(status)) {
            MyProfileActivity.showToastResource(activity, R.string.set_username_server_error_try_again_later);
        } else if (!"200".equals(status)) {
            MyProfileActivity.showToastResource(activity, R.string.set_username_unexpected_error_try_again_later);
        } else {
            // On success the view shows the name and stops taking clicks and focus. The name is
            // only staged in the activity's accountHandle editor, which is created on first use,
            // and this method does not commit it.
            activity.vippieIdView.setText(username);
            activity.vippieIdView.setOnClickListener(null);
            activity.vippieIdView.setFocusable(false);

            // reflect change in storage
            if (activity.accountHandle == null)
                activity.accountHandle = activity.account.edit();
            ((SharedProfileEditor) activity.accountHandle).editor.putString(MyProfileEntry.USERNAME.name(), username);
            activity.vippieIdDialog.dismiss();
        }
    }
}
