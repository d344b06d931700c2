/*
 * One bonus entry read from JSON fields "btp" and "min"; construction throws if either is missing
 * or "min" is not numeric.
 */
package app.balance.bonus;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusItem
{
    public String type;
    public Double minimum;
    
    public BonusItem(JSONObject item) throws JSONException
    {
        type = item.getString("btp");
        minimum = item.getDouble("min");
    }
}
