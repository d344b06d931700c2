/*
 * Opens an SMS compose intent for the dialer's entered number, with the body from
 * LordaLorSender.buildInviteLink, then closes the dialog.
 */
package app.dialer.callmode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.lordalor.actions.LordaLorSender;
import app.logging.AppLogger;

public class InviteSmsListener implements View.OnClickListener {
	public final NumberSearchDialog dialog;

	public InviteSmsListener(NumberSearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		DialerFragment2 dialer = ((DialerFragmentListener)dialog.host).fragment;
		Activity activity = dialer.activity;
		final String phone = dialer.getEnteredNumber();
		String text = LordaLorSender.buildInviteLink(activity, phone);
		
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		// With an empty number no smsto recipient is set, so the intent carries only the body.
		if (!TextUtils.isEmpty(phone))
			smsIntent.setData(Uri.parse("smsto:" + phone));
		smsIntent.putExtra("sms_body", text);

		// If starting the activity fails, for example because no app handles the intent, the error
		// is logged and the dialog still closes.
		try {
			activity.startActivity(smsIntent);
		}
		catch (Exception e) {
			AppLogger.log.error(e);
		}

		dialog.dismiss();
	}

}
