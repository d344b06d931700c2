/*
 * Places a call through the fragment's placeCall, passing the entered number and the dialpad's
 * unformatted number, then closes the dialog.
 */
package app.dialer.callmode;

import android.view.View;

public class PaidCallListener implements View.OnClickListener {
	public final NumberSearchDialog dialog;

	public PaidCallListener(NumberSearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		DialerFragmentListener host = (DialerFragmentListener) dialog.host;
		host.fragment.placeCall(host.fragment.getEnteredNumber(), host.fragment.dialpad.getNonFormattedNumber());
		dialog.dismiss();
	}
}
