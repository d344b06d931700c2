/*
 * Holds one owned number built from a JSON object with the keys co, pn, ts and ds.
 */
package app.did;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.AppLogger;

public class DidNumber {
    public String countryCode = "";
    public String description = "";
    public String phoneNumber = "";
    public String timestamp = "";

    public DidNumber(JSONObject json) {
        // Keys are read in order. The first missing key throws and is logged, and every field
        // after it keeps its empty default.
        try {
            this.countryCode = json.getString("co");
            this.phoneNumber = json.getString("pn");
            this.timestamp = json.getString("ts");
            this.description = json.getString("ds");
        } catch (JSONException e) {
            AppLogger.log.error("Error parsing number from json ", e);
        }
    }
}
