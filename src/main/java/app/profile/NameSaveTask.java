package app.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.http.AuthFastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.features.profile.MyProfileActivity;

/**
 * Sends the chosen username ("un") with the profile data call and hands the reply code to
 * UsernameUpdateTask on the UI thread; a failed request counts as an unexpected error.
 */
public class NameSaveTask implements Runnable {
    public final MyProfileActivity activity;
    public final String username;

    public NameSaveTask(MyProfileActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void run() {
        String status = "";
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("un", username));
            String body = new AuthFastPostHttp().execute(params, null,
                    VippieApplication.getAppState().buildUrl("/pd.ashx"), null).body;
            status = body == null ? "" : body.trim();
        } catch (Exception e) {
            AppLogger.log.error("NameSaveTask: error setting username ", e);
        }
        activity.runOnUiThread(new UsernameUpdateTask(activity, status, username));
    }
}
