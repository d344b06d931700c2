/*
 * Posts a scanned QR value to the server as JSON and logs the outcome. run builds a request with
 * one content-type header and the body {"data": qrValue}. It sends this through AuthFastPostHttp
 * to the app's "/send" URL, then parses the reply body and logs either success or the server's
 * error message. Nothing is handed back to the caller.
 */
package app.lanvarex;

import java.util.ArrayList;

import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;
import app.http.HeaderPair;
import app.logging.AppLogger;
import app.util.StringHelpers;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import unique.packagename.VippieApplication;

public class QrSendTask implements Runnable {

    public final ResultHolder holder;
    public final String qrValue;

    public QrSendTask(ResultHolder holder, String qrValue) {
        this.holder = holder;
        this.qrValue = qrValue;
    }


    @Override
    public void run() {
        Exception error = null;
        String responseString = "";
        FastPostHttp httpTask = new AuthFastPostHttp();
        // The placeholder response is what remains if execute throws, so the logging and body
        // checks below still have an object to read.
        FastPostHttp.FullResponse response = new FastPostHttp.FullResponse("", "", "", 0);
        JSONObject obj = null;
        try {
            ArrayList<HeaderPair> headers = new ArrayList<>(1);
            HeaderPair pair = new HeaderPair("content-type", "application/json");
            headers.add(pair);
            JSONObject request = new JSONObject();
            request.put("data", qrValue);
            // UTF-8 is given explicitly so that non-ASCII QR text is encoded that way in the body.
            StringEntity stringEntity = new StringEntity(request.toString(), "UTF-8");
            response = httpTask.execute(null, stringEntity, VippieApplication.getAppState().buildUrl("/send"), headers);
        } catch (final Exception e) {
            error = e;
            AppLogger.log.logException("Vup connector send exception ", error);
        }
        responseString = StringHelpers.newStringBuilder("Vup connector qr send method response: ")
                .append(response.toString()).toString();
        AppLogger.log.info(responseString);
        String content = response.body;
        // very short bodies cannot hold a JSON result
        if (content.length() > 3) {
            try {
                // A body that is not a JSON object leaves obj null, and then nothing more is
                // logged.
                obj = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != obj) {
            // For example, {"result":false,"error":{"message":"expired"}} logs "Vup connector qr
            // error: expired". A missing result key counts as false, and a missing error object or
            // message gives "Unknown".
            boolean passed = obj.optBoolean("result", false);
            if (passed) {
                AppLogger.log.info("Vup connector qr passed: true");
            } else {
                JSONObject err = obj.optJSONObject("error");
                String infoMsg = StringHelpers.concatTwoStrings("Vup connector qr error: ",
                        null != err ? err.optString("message", "Unknown") : "Unknown");
                AppLogger.log.info(infoMsg);
            }
        }
    }
}
