/*
 * Turns a dialog button click into the callback's dismissal, dropping the which value that
 * identifies the click.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final DialogCallback callback;

	public DismissClickListener(final DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		callback.onDismiss(dialog);
	}
}
