/*
 * Posts the OS tag and the app's version name to the server's /hello.ashx endpoint, then either
 * starts registration or hands a message to the tabs activity's messageHandler. A long enough
 * reply is read as JSON with version strings "mv" and "cv" and a text "rn". Every path ends in one
 * outcome: VippieApplication.triggerRegister() or a message 0 or 1. Network failures, a null or
 * very short reply, and unparsable JSON all fall back to registering.
 */
package app.more;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.http.FastPostHttp;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import unique.packagename.tabs.TabsFragmentActivity;

public class HelloCheckTask implements Runnable {
    public final TabsFragmentActivity activity;

    public HelloCheckTask(TabsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String versionName = VippieApplication.getVersionName();
        ArrayList<NameValuePair> postValues = new ArrayList<>(2);
        postValues.add(new BasicNameValuePair("os", "and"));
        postValues.add(new BasicNameValuePair("dv", versionName));
        FastPostHttp post = new FastPostHttp();
        String response = null;
        // Any exception from building the URL or posting is logged and leaves response null, which
        // falls through to the warning-and-register path at the end.
        try {
            String serverUrl = VippieApplication.getAppState().buildUrl("/hello.ashx");
            response = post.execute(postValues, null, serverUrl, null).body;
        } catch (Exception e) {
            AppLogger.log.error("Error setting voicemail attachmend send email ", e);
        }
        versionName = VippieApplication.getVersionName();
        String message = "DialerTabsFragmentActivity: response from Hello: " + response + " version is: " + versionName;
        AppLogger.log.info(message);
        if (response != null) {
            // A reply of at most three characters, such as an empty body or "OK", is not parsed as
            // JSON, and registration starts at once.
            if (response.length() <= 3) {
                VippieApplication.triggerRegister();
                return;
            } else {
                try {
                    JSONObject hello = new JSONObject(response);
                    // getString throws JSONException when a key is missing, so a reply lacking any
                    // of mv, cv or rn lands in the catch below.
                    String minv = hello.getString("mv");
                    String catv = hello.getString("cv");
                    String msg = hello.getString("rn");
                    // split takes a regex, so the dot is escaped; "2.10.3" becomes ["2", "10",
                    // "3"], and TabsFragmentActivity.isOlderVersion compares the arrays.
                    String[] currentV = versionName.split("\\.");
                    String[] minvArray = minv.split("\\.");
                    String[] catvArray = catv.split("\\.");
                    // The exiting flag is set before the comparisons, so it is already true on
                    // each of the three outcomes below.
                    VippieApplication.setExiting(true);
                    // Below "mv" sends message 0 and below "cv" sends message 1, both carrying
                    // "rn". Only the up-to-date path triggers registration.
                    if (TabsFragmentActivity.isOlderVersion(activity, currentV, minvArray)) {
                        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0, msg));
                        return;
                    } else if (TabsFragmentActivity.isOlderVersion(activity, currentV, catvArray)) {
                        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(1, msg));
                        return;
                    } else {
                        VippieApplication.triggerRegister();
                        return;
                    }
                } catch (Exception e) {
                    // A parse failure still sets the exiting flag and registers, the same result
                    // as the up-to-date path.
                    AppLogger.log.error("DialerActivity problem parsing version response, conditionaly register", e);
                    VippieApplication.setExiting(true);
                    VippieApplication.triggerRegister();
                    return;
                }
            }
        }
        // Reached only when response is null: the post threw or its body was null.
        StringBuilder sb = new StringBuilder();
        sb.append("DialerTabsFragmentActivity: can't do hello check repsonse is ");
        sb.append(response);
        AppLogger.log.warn(sb.toString());
        VippieApplication.triggerRegister();
    }
}
