/*
 * Dialog button listener that reads the typed email when a button is clicked. It hands the email
 * to a new FeedbackSendThread, so the profile update runs off the thread delivering the click.
 */
package app.dialer.callmode;

import android.content.DialogInterface;
import android.widget.EditText;

import unique.packagename.dialer.FeedbackActivity;

public class FeedbackSendClickListener implements DialogInterface.OnClickListener {
    public final FeedbackActivity activity;
    public final EditText emailInput;
    
    public FeedbackSendClickListener(FeedbackActivity activity, EditText emailInput) {
        this.activity = activity;
        this.emailInput = emailInput;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String email = emailInput.getText().toString();
        
        new FeedbackSendThread(activity, email).start();
    }
}
