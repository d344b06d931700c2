/*
 * Dialog button handler that cancels the dialog and then calls disconnect on the stored activity.
 */
package app.call.ui;

import android.content.DialogInterface;

import unique.packagename.calling.CallActivity;

public class DialogCancelListener implements DialogInterface.OnClickListener {
	
    public final CallActivity activity;

    public DialogCancelListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
        this.activity.disconnect();
    }
}
