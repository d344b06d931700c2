package app.did;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * One number offer of the getCountries reply: a country (its ISO code), a duration and prices.
 */
public class DidOffer {
    public int offerId;
    public String countryName;
    public int durationMonths;
    public double price;
    public double setupPrice;

    public DidOffer(JSONObject json) throws JSONException {
        offerId = json.getInt("offerId");
        countryName = json.getString("countryName");
        durationMonths = json.getInt("durationMonths");
        price = json.getDouble("price");
        setupPrice = json.optDouble("setupPrice", 0);
    }

    /** For the log: each country with the durations offered, e.g. "GB[1, 12] ". */
    public static String describeAll(TreeMap<String, DidOffer[]> offers) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, DidOffer[]> e : offers.entrySet()) {
            sb.append(e.getKey()).append('[');
            for (int i = 0; i < e.getValue().length; i++) {
                sb.append(i > 0 ? ", " : "").append(e.getValue()[i].durationMonths);
            }
            sb.append("] ");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return durationMonths + " months";
    }
}
