/*
 * Dialog button handler that closes its dialog through cancel; the activity argument is not kept.
 */
package app.did;

import android.content.DialogInterface;

import unique.packagename.features.did.DidActivity;

public class CancelOrderListener implements DialogInterface.OnClickListener {
    public CancelOrderListener(DidActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
