/*
 * Contract for receiving a dialog's positive and negative button clicks.
 */
package app.groupchat.info.dialog;

import android.content.DialogInterface;

public interface DialogCallback {
    void onPositive();
    void onNegative(DialogInterface dialog, int which);
}
