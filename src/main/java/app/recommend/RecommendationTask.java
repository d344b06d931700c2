/*
 * Posts a list of items to the recommendation endpoint on its own thread and logs the outcome.
 * run() builds the URL from the app state, sends the items through an authenticated POST and keeps
 * the response body; a null item list skips the request. Replies longer than three characters are
 * parsed as JSON, and a parse failure is logged. Shorter replies go to a numeric branch whose
 * every path ends in a debug log.
 */
package app.recommend;

import java.util.ArrayList;

import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;
import app.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class RecommendationTask extends Thread {
    public final ArrayList items;
    public final String query;
    public final RecommendationProvider provider;

    public RecommendationTask(RecommendationProvider provider, ArrayList items, String query) {
        this.provider = provider;
        this.items = items;
        this.query = query;
    }

    @Override
    public void run() {
        // Starts empty so that the length check below still has a string when the item list is
        // null or the request throws.
        String response = "";
        if (items != null) {
            FastPostHttp reco = new AuthFastPostHttp();
            try {
                String url = VippieApplication.getAppState().buildUrl("/reco.ashx");
                response = reco.execute(items, null, url, null).body;
                String responseLog = "response: " + response;
                AppLogger.log.debug(responseLog);
            } catch (Exception e) {
                AppLogger.log.logException(e);
            }
        }
        String logMessage = "RecomendationProvider set response: " + response;
        AppLogger.log.debug(logMessage);
        // A reply of three characters or fewer, e.g. "426", takes the numeric branch; an empty
        // string makes parseInt throw NumberFormatException, which that branch's catch also logs.
        if (response.length() > 3) {
            try {
            JSONObject jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                AppLogger.log.debug("Problem parsing recomenderSet response: ", e);
            }
        } else {
            try {
                // Both outcomes fail and are reported by the catch below
                if (Integer.parseInt(response) != 426) {
                    throw null;
                }
                throw null;
            } catch (Exception e) {
                AppLogger.log.debug("RecomendationProvider: recomender set, p[roblem parsing response", e);
            }
        }
    }
}
