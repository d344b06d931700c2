/*
 * Starts a free audio call for the dialer's entered number, then replaces the dialpad's search
 * helper with a new SipResolver and closes the dialog.
 */
package app.dialer.callmode;

import android.view.View;

import com.jalvatra.sip.SipUri;

import app.search.SipResolver;
import unique.packagename.calling.CallActivity;

public class FreeAudioListener implements View.OnClickListener {
	public final NumberSearchDialog dialog;

	public FreeAudioListener(NumberSearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog's host must be a DialerFragmentListener; any other host makes this cast throw
		// ClassCastException.
		DialerFragmentListener host = ((DialerFragmentListener)dialog.host);
		String uname = host.fragment.dialpad.formatNumber(host.fragment.getEnteredNumber());
		SipUri sipUri = new SipUri(uname,"",host.fragment.dialpad.getNonFormattedNumber(),"");
		CallActivity.startFreeCall(host.fragment.activity,sipUri.getFormattedUri(),false);
		host.fragment.dialpad.searchHelper = new SipResolver();
		
		dialog.dismiss();
	}
}
