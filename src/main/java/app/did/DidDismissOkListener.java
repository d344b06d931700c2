/*
 * Dialog button handler that only dismisses its dialog; the activity argument is ignored.
 */
package app.did;

import android.content.DialogInterface;

import unique.packagename.features.did.DidActivity;

public class DidDismissOkListener implements DialogInterface.OnClickListener {
    public DidDismissOkListener(DidActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
