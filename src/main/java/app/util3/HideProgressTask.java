/*
 * Dismisses the holder's progress dialog when it is showing, first dropping any queued hide
 * message.
 */
package app.util3;

import app.logging.AppLogger;

public class HideProgressTask implements Runnable {
    public final ProgressDialogHolder owner;

    public HideProgressTask(ProgressDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            // Removing the what-0 message stops the holder's handler from posting another hide
            // after this one.
            owner.handler.removeMessages(0);
            AppLogger.log.info("xxx mProgressDialog shuting down");
            try {
                owner.progressDialog.dismiss();
            } catch (Exception e) {
                AppLogger.log.error("Dupnelo cos w dissmiss", e);
            }
        }
    }
}
