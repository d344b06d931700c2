package app.did;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One area of the getAreas reply for an offer.
 */
public class AreaOffer {
    public int areaId;
    public String areaName;

    public AreaOffer(JSONObject json) throws JSONException {
        areaId = json.getInt("areaId");
        areaName = json.getString("areaName");
    }

    @Override
    public String toString() {
        return areaName;
    }
}
