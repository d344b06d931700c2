/*
 * Posts the stored login, the stored password and a new email as "l", "p" and "em" to /pd.ashx. It
 * returns the reply body parsed as an integer.
 */
package app.profile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.logging.AppLogger;

import app.account2.SettingsManagerImpl;
import app.http.FastPostHttp;

import unique.packagename.VippieApplication;

/**
 * class to update profile email
 */
@Deprecated
public class ProfileEmailUpdater {


    /**
     * try to update profile email
     *
     * @param email profile email
     * @return response code of the server, 0 on failure
     */
    public int updateProfileEmail(String email) {
        // The capacity of PROFILE_QUERY_SIZE (5) exceeds the three pairs added, so the list never
        // grows.
        ArrayList<NameValuePair> nValuePairList = new ArrayList<>(PROFILE_QUERY_SIZE);
        final SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        nValuePairList.add(new BasicNameValuePair("l", settings.getUserName()));
        nValuePairList.add(new BasicNameValuePair("p", settings.getPassword()));
        nValuePairList.add(new BasicNameValuePair("em", email));
        FastPostHttp fastpost = new FastPostHttp();
        // Stays 0 when the request fails or the body is not an integer, because any exception is
        // caught and logged below.
        int responseInt = 0;

        String response;
        try {
            final String url = VippieApplication.getAppState().buildUrl("/pd.ashx");
            response = fastpost.execute(nValuePairList, null, url, null).body;
            // Integer.parseInt throws on a null body or non-digit text such as "OK". That
            // exception skips the log line and leaves responseInt at 0.
            responseInt = Integer.parseInt(response);
            String msg = ("response from setProfile: " + responseInt);
            AppLogger.log.info(msg);

        } catch (Exception e) {
            AppLogger.log.logException(e);
        }
        return responseInt;
    }

    private static final int PROFILE_QUERY_SIZE = 5;

    static {
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

}
