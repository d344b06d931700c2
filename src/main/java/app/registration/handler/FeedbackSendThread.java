/*
 * Sends a feedback form on a worker thread. The phone number, a fixed OS tag, the OS release, the
 * device name, the app version name, the device id and the email are posted to the /nc.ashx
 * endpoint. The result goes to the handler's view as one success flag, and that view callback runs
 * on this worker thread.
 */
package app.registration.handler;

import android.os.Build;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;

public class FeedbackSendThread extends Thread {

    public final SignUpByNumberHandler handler;
    public final String phone;
    public final String udid;
    public final String email;

    public FeedbackSendThread(SignUpByNumberHandler handler, final String phone, final String udid, final String email) {
        this.handler = handler;
        this.phone = phone;
        this.udid = udid;
        this.email = email;
    }


    @Override
    public void run() {
        final ArrayList<NameValuePair> params = new ArrayList<>(6);
        params.add(new BasicNameValuePair("pn", phone));
        params.add(new BasicNameValuePair("os", "and"));
        params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("d", Build.DEVICE));
        params.add(new BasicNameValuePair("vvn", VippieApplication.getVersionName()));
        params.add(new BasicNameValuePair("udid", udid));
        params.add(new BasicNameValuePair("em", email));

        final FastPostHttp client = new FastPostHttp();
        try {
            final String responseString = client.execute(params, null, VippieApplication.getAppState().buildUrl("/nc.ashx"), null).body;
            AppLogger.log.debug("FeedbackActivity: feedback send response" + responseString);
            // Only a body of exactly "200" counts as sent; any other body, even "200" with
            // surrounding whitespace, reports failure.
            if ("200".equals(responseString)) {
                handler.view.onFeedbackSent(true);
            } else {
                handler.view.onFeedbackSent(false);
            }
        } catch (final Exception e) {
            AppLogger.log.error("Error setting voicemail attachmend send email ", e);
            // A request that throws also ends with onFeedbackSent(false), so the view is not left
            // waiting.
            handler.view.onFeedbackSent(false);
        }
    }
}
