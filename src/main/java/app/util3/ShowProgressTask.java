/*
 * Shows a cancelable "please wait" dialog on the holder's activity unless one is already showing
 * or the activity is finishing, then cancels any scheduled hide.
 */
package app.util3;

import android.app.ProgressDialog;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public class ShowProgressTask implements Runnable {
    public final ProgressDialogHolder owner;

    public ShowProgressTask(ProgressDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.isFinishing() && (owner.progressDialog == null || !owner.progressDialog.isShowing())) {
            AppLogger.log.info("xxx mProgressDialog show");
            owner.progressDialog = ProgressDialog.show(owner.activity, "", owner.activity.getString(R.string.please_wait));
            owner.progressDialog.setCancelable(true);
            owner.progressDialog.setCanceledOnTouchOutside(true);
        }
        // Runs even when no new dialog was shown, so each show cancels a pending automatic hide.
        owner.handler.removeMessages(0);
    }
}
