/*
 * Network side of the DID screen. postRequest posts name-value pairs to the app's /did.ashx
 * endpoint and returns the response body. The parse methods turn JSON arrays into DidNumber lists
 * or a country-to-offers map. Results and loading state go to the DidView callback. loadDids runs
 * its work on a new thread, while handleBuyResponse is static and takes the provider explicitly.
 */
package app.did;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.AuthFastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;

public class DidOfferProvider {
    public DidView callback;

    public DidOfferProvider(Context context, DidView callback) {
        this.callback = callback;
    }

    // A three-character response is a status code, anything else is the bought number as JSON.
    public static void handleBuyResponse(DidOfferProvider provider, String response) {
        // Code 442 means insufficient funds and 500 an unknown error. Any other three-digit code,
        // such as "200", triggers no callback. A non-numeric three-character reply fails parsing
        // and is only logged.
        if (response.length() == 3) {
            try {
                int code = Integer.parseInt(response);
                if (code == 442) {
                    provider.callback.onInsufficientFunds();
                } else if (code == 500) {
                    provider.callback.onUnknownError();
                }
            } catch (Exception e) {
                AppLogger.log.error("Error parsing buy response code ", e);
            }
        } else {
            try {
                // A JSON parse failure is logged, and onNumberBought is not called.
                JSONObject object = new JSONObject(response);
                DidNumber number = new DidNumber(object);
                provider.callback.onNumberBought(number);
            } catch (JSONException e) {
                AppLogger.log.error("Error parsing buy response json ", e);
            }
        }
    }

    public void loadDids() {
        // The anonymous thread calls the callback off the thread that called loadDids.
        new Thread() {
            @Override
            public void run() {
                DidOfferProvider.this.callback.showLoading();
                ArrayList<NameValuePair> pairs = new ArrayList<>(1);
                try {
                    pairs.add(new BasicNameValuePair("dm", "getDids"));
                    String response = DidOfferProvider.this.postRequest(pairs);
                    DidOfferProvider.this.callback.showNumbers(DidOfferProvider.this.parseDids(response));
                } catch (Exception e) {
                    AppLogger.log.error("DidOfferProvider: error getting numbers array ", e);
                    DidOfferProvider.this.callback.onCommunicationError();
                }
                DidOfferProvider.this.callback.hideLoading();
            }
        }.start();
    }

    /**
     * Builds a sorted map from country name to that country's offers, keeping the reply order
     * within each country. For example, offers A(PL), B(DE), C(PL) give {"DE": [B], "PL": [A, C]}.
     */
    public TreeMap<String, DidOffer[]> parseOffersByCountry(String offersResponse) throws JSONException {
        TreeMap<String, DidOffer[]> offersByCountry = new TreeMap<>();
        JSONArray array = new JSONArray(offersResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject list = array.getJSONObject(i);
            DidOffer offer = new DidOffer(list);
            DidOffer[] previousOffers = offersByCountry.get(offer.countryName);
            if (previousOffers == null) {
                offersByCountry.put(offer.countryName, new DidOffer[]{offer});
            } else {
                // Each extra offer for a country replaces its array with a copy one slot longer
                // and puts the offer in the last slot.
                DidOffer[] grownOffers = new DidOffer[(previousOffers.length + 1)];
                System.arraycopy(previousOffers, 0, grownOffers, 0, previousOffers.length);
                grownOffers[previousOffers.length] = offer;
                offersByCountry.put(offer.countryName, grownOffers);
            }
        }
        return offersByCountry;
    }

    /**
     * Each array element must be a JSON object, or getJSONObject throws and the whole parse fails.
     */
    public ArrayList<DidNumber> parseDids(String dids) throws JSONException {
        AppLogger.log.debug("Dids reposne: " + dids);
        ArrayList<DidNumber> numbers = new ArrayList<>();
        JSONArray array = new JSONArray(dids);
        for (int i = 0; i < array.length(); i++) {
            numbers.add(new DidNumber(array.getJSONObject(i)));
        }
        return numbers;
    }

    public String postRequest(ArrayList<NameValuePair> pairs) {
        // The base URL comes from the application state, and only the response body is returned.
        return new AuthFastPostHttp().execute(pairs, null, VippieApplication.getAppState().buildUrl("/did.ashx"), null).body;
    }
}
