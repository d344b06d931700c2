/*
 * Shows the feedback email-send error as a long toast using the activity's context.
 * FeedbackSendThread posts it to the activity's handler so it runs on that handler's thread.
 */
package app.dialer.callmode;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.dialer.FeedbackActivity;

public class FeedbackErrorToast implements Runnable {
    public final FeedbackActivity activity;
    
    public FeedbackErrorToast(FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override public void run() {
        String errorMsg = activity.getString(R.string.feedback_email_sent_error);
        Toast.makeText(activity.context, errorMsg, Toast.LENGTH_LONG).show();
    }
}
