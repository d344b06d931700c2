/*
 * Dialog button listener that ignores its activity argument and does nothing on click.
 */
package app.dialer.callmode;

import android.content.DialogInterface;

import unique.packagename.dialer.FeedbackActivity;

public class FeedbackCancelClickListener implements DialogInterface.OnClickListener {
    public FeedbackCancelClickListener(FeedbackActivity activity) {
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
    }
}
