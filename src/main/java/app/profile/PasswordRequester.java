/*
 * Posts the given parameters to the app's /scp.ashx endpoint over authenticated HTTP, logs the
 * reply body and returns it. The password threads compare that body with codes such as "200".
 */
package app.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import app.logging.AppLogger;

import app.http.AuthFastPostHttp;
import app.util.StringHelpers;

import unique.packagename.VippieApplication;

public class PasswordRequester {
    /**
     * The password threads cast this field to ProfileStatusPresenter, so it must hold one when a
     * thread runs.
     */
    public PasswordCallback callback;

    public PasswordRequester(PasswordCallback callback) {
        this.callback = callback;
    }

    public String sendPasswordRequest(ArrayList<NameValuePair> params) {
        AuthFastPostHttp fastpost = new AuthFastPostHttp();
        String url = VippieApplication.getAppState().buildUrl("/scp.ashx");
        String result = fastpost.execute(params, null, url, null).body;
        String msg = StringHelpers.concatTwoStrings("UsserPasswordManager response: ", result);
        AppLogger.log.info(msg);
        return result;
    }
}
