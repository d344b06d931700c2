/*
 * Each checkRate call starts its own named thread. The thread posts the credentials and the
 * cleaned number, parses the JSON reply into a RateInfo, and passes it to deliver, which reaches
 * the listeners on the main thread. The context argument is not used.
 */
package app.rates;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.FastPostHttp;
import unique.packagename.VippieApplication;

/**
 * RateService over /rates.ashx: posts l, p and n (the number without the "int" marker and
 * spaces) and reads {"r": call rate, "s": message rate, "d": destination}.
 */
public class RateChecker extends RateService {

    @Override
    public void checkRate(Context context, final String userName, final String password, final String number) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
                pairs.add(new BasicNameValuePair("l", userName));
                pairs.add(new BasicNameValuePair("p", password));
                // For example, "int 48 123" is sent as "48123": replace removes every "int", then
                // replaceAll drops the spaces.
                pairs.add(new BasicNameValuePair("n", number.replace("int", "").replaceAll(" ", "")));
                String body = new FastPostHttp().execute(pairs, null,
                        VippieApplication.getAppState().buildUrl("/rates.ashx"), null).body;
                RateInfo info = new RateInfo();
                // prefix keeps the raw "int 48 123" form, not the "48123" that was sent.
                info.prefix = number;
                try {
                    JSONObject json = new JSONObject(body);
                    // optString returns "" for a missing key, which matches the RateInfo defaults.
                    info.rate = json.optString("r");
                    info.smsRate = json.optString("s");
                    info.destination = json.optString("d");
                } catch (JSONException e) {
                    Log.w("RateChecker", "rate of " + number + ": " + body, e);
                }
                deliver(info);
            }
        }, "RateChecker").start();
    }
}
