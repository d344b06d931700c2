/*
 * Shows a cancelable "please wait" dialog on the DID screen and stores it in
 * activity.progressDialog for showLoading and HideProgressRunnable.
 */
package app.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.UserDidNumberActivity;

public class ShowProgressRunnable implements Runnable {

    public final UserDidNumberActivity activity;


    public ShowProgressRunnable(UserDidNumberActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        activity.progressDialog = ProgressDialog.show(activity.context,
                "", activity.getString(R.string.please_wait));
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setCanceledOnTouchOutside(true);
        activity.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling by back or an outside touch also clears the field, so showLoading can
                // show a new dialog afterwards.
                activity.progressDialog = null;
            }
        });
    }
}
