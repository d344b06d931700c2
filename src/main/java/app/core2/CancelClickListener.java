/*
 * Dialog button handler that cancels the dialog and then logs the account out through
 * DialogReceiver.
 */
package app.core2;

import android.content.DialogInterface;

import unique.packagename.VippieApplication;
import unique.packagename.features.DialogReceiver;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final DialogReceiver receiver;

    public CancelClickListener(DialogReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The restart flag is set before logout starts.
        VippieApplication.restartMainOnExit = true;
        DialogReceiver.logoutAccount(receiver);
    }
}
