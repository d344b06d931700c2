/*
 * Loads the list of DID offers on a background thread. It posts a getCountries request, groups the
 * reply by country through parseOffersByCountry and passes the sorted map to the callback's
 * showOffers, with the loading indicator shown around the work.
 */
package app.did;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.logging.AppLogger;

public class CountriesLoaderThread extends Thread {
    public final DidOfferProvider provider;

    public CountriesLoaderThread(DidOfferProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        this.provider.callback.showLoading();
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("dm", "getCountries"));
        String response = this.provider.postRequest(pairs);
        try {
            // Keys come back in TreeMap order, which sorts the country strings. Malformed JSON
            // throws JSONException, which is caught below, so showOffers is skipped.
            TreeMap<String, DidOffer[]> offers = this.provider.parseOffersByCountry(response);
            AppLogger.log.info("DidOfferProvider: offers: )" + DidOffer.describeAll(offers));
            this.provider.callback.showOffers(offers);
        } catch (Exception e) {
            AppLogger.log.error("DidOfferProvider: error getting offers ", e);
        }
        // Runs after the parse step whether it succeeded or was caught.
        this.provider.callback.hideLoading();
    }
}
