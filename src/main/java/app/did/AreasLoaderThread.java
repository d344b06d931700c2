/*
 * Fetches the areas for one offer on a background thread and hands them to the provider's DidView
 * callback. It posts a getAreas request carrying the offer id as JSON, parses the reply as a JSON
 * array of AreaOffer, and reports the result through showAreas.
 */
package app.did;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.logging.AppLogger;

public class AreasLoaderThread extends Thread {
    public final DidOffer offer;
    public final DidOfferProvider provider;

    public AreasLoaderThread(DidOfferProvider provider, DidOffer offer) {
        this.provider = provider;
        this.offer = offer;
    }

    @Override
    public void run() {
        // The callbacks are called from this worker thread, not the thread that started it.
        this.provider.callback.showLoading();
        ArrayList<NameValuePair> pairs = new ArrayList<>(1);
        try {
            JSONObject offerObject = new JSONObject().put("id", this.offer.offerId);
            pairs.add(new BasicNameValuePair("dm", "getAreas"));
            // The pm value is a JSON object holding only the offer id under the key "id".
            pairs.add(new BasicNameValuePair("pm", offerObject.toString()));
            String response = this.provider.postRequest(pairs);
            ArrayList<AreaOffer> offers = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                offers.add(new AreaOffer(array.getJSONObject(i)));
            }
            this.provider.callback.showAreas(offers);
        } catch (Exception e) {
            AppLogger.log.error("DidOfferProvider: error getting areas ", e);
        }
        // Runs after success and after a caught failure alike, so the loading indicator is always
        // closed.
        this.provider.callback.hideLoading();
    }
}
