/*
 * Dialog button handler that closes its dialog through cancel and ignores the activity passed in.
 */
package app.did;

import android.content.DialogInterface;

import unique.packagename.features.did.DidActivity;

public class CancelOrderDialogListener implements DialogInterface.OnClickListener {
    public CancelOrderDialogListener(DidActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel, unlike dismiss, also fires the dialog's cancel listener if one is set.
        dialog.cancel();
    }
}
