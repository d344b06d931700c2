/*
 * Adapts a dialog button click to DialogCallback.onPositive, dropping the dialog and the button
 * index that the click supplies.
 */
package app.groupchat.info.dialog;

import android.content.DialogInterface;

public final class DialogFirstClickListener implements DialogInterface.OnClickListener {
    public final DialogCallback callback;

    public DialogFirstClickListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onPositive();
    }
}
