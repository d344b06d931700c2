/*
 * Fetches call rates for one country off the main thread and hands them to the rates screen. run
 * posts the country code and the stored user name and password as form fields to the "/rates.ashx"
 * URL. It parses the "cr" and "sr" arrays of the JSON reply into the regular and special lists of
 * a RatesData, then posts a RatesUpdater to the activity's handler. If the request yields no body,
 * a RatesErrorToast is posted first through the controller's handler.
 */
package app.rates2;

import java.util.ArrayList;

import app.account2.SettingsManagerImpl;
import app.balance.CurrencyFormatter;
import app.http.FastPostHttp;
import app.logging.AppLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class RatesFetchThread extends Thread {
    public final RatesController controller;
    public final String countryCode;

    public RatesFetchThread(RatesController controller, String code) {
        super();
        this.controller = controller;
        this.countryCode = code;
    }


    @Override
    public void run() {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
        SettingsManagerImpl.getInstance();
        pairs.add(new BasicNameValuePair("cc", countryCode));
        pairs.add(new BasicNameValuePair("l", SettingsManagerImpl.getInstance().getUserName()));
        pairs.add(new BasicNameValuePair("p", SettingsManagerImpl.getInstance().getPassword()));
        FastPostHttp httpTask = new FastPostHttp();
        String response = null;
        try {
            // Any exception from the request leaves response null, which selects the error toast
            // branch below.
            FastPostHttp.FullResponse fullResponse = httpTask.execute(pairs, null,
                    VippieApplication.getAppState().buildUrl("/rates.ashx"), null);
            response = fullResponse.body;
        } catch (final Exception e) {
            AppLogger.log.error("Error getting rates info ", e);
        }
        AppLogger.log.info("RatesActivity: ws response: " + response);
        RatesData data = new RatesData();
        if (null != response ) {
            try {
                // Each array item maps "d" to the country label and passes "r" through
                // CurrencyFormatter.withSymbol for the rate. For example,
                // {"cr":[{"d":"Spain","r":"0.05"}]} gives one regular entry and no special ones.
                JSONObject json = new JSONObject(response);
                if (json.has("cr")) {
                    JSONArray arr = json.getJSONArray("cr");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject rateJson = arr.getJSONObject(i);
                        RateEntry entry = new RateEntry(rateJson.getString("d"),
                                CurrencyFormatter.withSymbol(rateJson.getString("r")));
                        data.regularRates.add(entry);
                    }
                }
                if (json.has("sr")) {
                    JSONArray arr = json.getJSONArray("sr");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject rateJson = arr.getJSONObject(i);
                        RateEntry entry = new RateEntry(rateJson.getString("d"),
                                CurrencyFormatter.withSymbol(rateJson.getString("r")));
                        data.specialRates.add(entry);
                    }
                }
            } catch (JSONException e) {
                // A parse failure partway through keeps the entries already added, so the update
                // may carry a partial list.
                AppLogger.log.debug("RatesActivity: error parsing json from response" + e);
            }
        } else {
            // post error msg
            controller.handler.post(new RatesErrorToast(controller));
        }
        // An update is always posted, even after errors, so the lists of the selected country may
        // be replaced by empty ones. The listener must be a RatesActivityHost or the cast throws.
        RatesActivityHost host = (RatesActivityHost) controller.listener;
        host.activity.handler.post(new RatesUpdater(host,data,countryCode));
    }
}
