/*
 * Handles a channel error on the call screen. It either logs and disconnects at once, when
 * errorSuppression or the global flag asks for it, or shows a blocking dialog whose OK button
 * disconnects through DialogCancelListener.
 */
package app.call.ui;

import android.app.AlertDialog;
import android.util.Log;

import com.cloudphone.xwebphone.R;

import unique.packagename.calling.CallActivity;

public class ChannelErrorTask implements Runnable {
    public final CallActivity activity;
    public final String message;

    public ChannelErrorTask(CallActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // errorReported lets only the first error show a dialog or disconnect; later errors are
        // dropped.
        if (!this.activity.errorReported) {
            this.activity.errorReported = true;
            CharSequence title = this.activity.getText(R.string.channel_error_title);
            if (this.activity.suppressErrorDialog || !CallActivity.errorDialogsEnabled) {
                Log.e("CallRTCClient", "Critical error: " + this.message);
                this.activity.disconnect();
            } else {
                // The dialog is not cancelable, so it closes only through its OK button.
                new AlertDialog.Builder(this.activity).setTitle(title).setMessage(this.message).setCancelable(false).setNeutralButton(R.string.ok, new DialogCancelListener(this.activity)).create().show();
            }
        }
    }
}
