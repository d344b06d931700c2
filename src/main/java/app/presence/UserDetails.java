/*
 * Builds a user's details from a JSON object. It reads the label, avatar timestamp, presence
 * visibility, video profile timestamp and presence text, and turns the two date strings into epoch
 * milliseconds through parseTimestamp.
 */
package app.presence;

import android.text.TextUtils;

import java.text.ParseException;

import o.a.sip.PresenceInfo;
import app.util3.AppConfig;
import app.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends PresenceInfo {

    public final String label;

    public String avatarDate;

    public final boolean presenceVisible;

    /**
     * Each key read with getString must be present, or a JSONException is thrown to the caller.
     * optInt instead gives 0 for a missing "id".
     */
    public UserDetails(JSONObject json) throws JSONException {
        final int myuid = json.optInt("id");
        label = json.getString("l");
        final boolean avatar = "1".equals(json.getString("av"));
        avatarDate = json.getString("avdt");
        avatarLastChange = parseTimestamp(avatarDate);
        // Visibility is true only for the exact string "1"; "0", "true" or any other value gives
        // false.
        final boolean pv = "1".equals(json.getString("pv"));
        presenceVisible = pv;
        final String pvdt = json.getString("pvdt");
        videoProfileLastChange = parseTimestamp(pvdt);
        final String ts = json.getString("ts");
        presenceText = ts;
        final String tsdt = json.getString("tsdt");
    }

    /**
     * Tries the ISO UTC format first and falls back to the plain format. Empty or null input, or a
     * string neither format accepts, yields 0 instead of an exception.
     */
    public final long parseTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0L;
        } else {

            try {
                return AppConfig.isoUtcFormat.parse(timestamp).getTime();
            } catch (ParseException e) {
                try {
                    return AppConfig.plainFormat.parse(timestamp).getTime();
                } catch (ParseException ex) {
                    AppLogger.log.warn(" cannot parse date", ex);
                    return 0L;
                }
            }
        }
    }
}
