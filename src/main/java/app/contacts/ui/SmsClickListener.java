/*
 * Sends an invite by SMS: it builds the invite text for the number and opens an SMS composer
 * through a SENDTO intent carrying that text.
 */
package app.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.lordalor.actions.LordaLorSender;
import app.logging.AppLogger;

public class SmsClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final String number;

    public SmsClickListener(NumberListAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        Activity context = this.adapter.activity;
        String number = this.number;
        String body = LordaLorSender.buildInviteLink(context, number);
        Intent smsIntent = new Intent("android.intent.action.SENDTO");

        // Without a number, no smsto: data is set, so the composer receives only the body.
        if (!TextUtils.isEmpty(number)) {
            smsIntent.setData(Uri.parse("smsto:" + number));
        }

        smsIntent.putExtra("sms_body", body);

        // A failure to launch, such as no app handling the intent, is logged rather than thrown
        // from the tap.
        try {
            context.startActivity(smsIntent);
        } catch (Exception e) {
            AppLogger.log.logException(e);
        }
    }
}
