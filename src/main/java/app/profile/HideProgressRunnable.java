/*
 * Dismisses the DID screen's progress dialog on the handler thread and clears the field; it does
 * nothing when no dialog is set.
 */
package app.profile;

import android.app.ProgressDialog;

import unique.packagename.features.profile.UserDidNumberActivity;

public class HideProgressRunnable implements Runnable {

    public final UserDidNumberActivity activity;

    public HideProgressRunnable(UserDidNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProgressDialog progressDialog = activity.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the null check in showLoading post a new dialog next time.
            activity.progressDialog = null;
        }
    }
}
