/*
 * Turns a dialog button click into the callback's confirmation, passing the click's which value as
 * its single value.
 */
package app.dialog;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
	public final DialogCallback callback;

	public OkClickListener(final DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		callback.onConfirm(dialog, which);
	}
}
