/*
 * Adapts a dialog button click to DialogCallback.onNegative, passing the dialog and the button
 * index through unchanged so the callback can act on them.
 */
package app.groupchat.info.dialog;

import android.content.DialogInterface;

public final class DialogSecondClickListener implements DialogInterface.OnClickListener {
    public final DialogCallback callback;

    public DialogSecondClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onNegative(dialog, which);
    }
}
