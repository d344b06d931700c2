package app.dialog;

import android.content.DialogInterface;

/**
 * Receives the events of a dialog.
 */
public interface DialogCallback {
	/**
	 * Receives the confirmation of the dialog together with its values.
	 */
	void onConfirm(DialogInterface dialog, Object... value);

	/**
	 * Receives the dismissal of the dialog.
	 */
	void onDismiss(DialogInterface dialog);
}
