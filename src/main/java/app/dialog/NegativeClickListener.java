/*
 * Forwards a dialog button click to the callback's dismissal; the which value of the click is not
 * passed on.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NegativeClickListener implements DialogInterface.OnClickListener {
	public final DialogCallback callback;

	public NegativeClickListener(final DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		callback.onDismiss(dialog);
	}
}
