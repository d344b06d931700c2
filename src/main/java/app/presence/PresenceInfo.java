package app.presence;

import android.text.TextUtils;

import java.text.ParseException;

import app.util3.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceInfo extends o.a.sip.PresenceInfo {

    /**
     * Both "s" and "ls" are required: getString throws JSONException if either is missing. An
     * empty "ls" leaves lastUpdate unchanged.
     */
    public PresenceInfo(JSONObject input) throws ParseException, JSONException {
        String s = input.getString("s");
        // Matching is case-sensitive, so "Online" falls through to the last branch.
        if ("offline".equals(s)) {
            presenceStatus = 3;
        } else if ("online".equals(s)) {
            presenceStatus = 2;
        } else if ("busy".equals(s)) {
            presenceStatus = 5;
        } else if ("away".equals(s)) {
            presenceStatus = 4;
        } else {
            presenceStatus = 3; // unknown values are treated like offline
        }
        s = input.getString("ls");
        if (!TextUtils.isEmpty(s)) {
            // the date and time parts are separated by 'T', the parser expects a space
            lastUpdate = DateTimeUtils.parseAnyDate(s.replaceFirst("T", " ")).getTime();
        }
    }
}
