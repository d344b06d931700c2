/*
 * Replaces the base client's fixed Authorization header with HTTP Basic credentials built from the
 * user name and password held in the settings singleton, for every request this client sends.
 */
package app.http;

import android.util.Base64;

import app.account2.SettingsManagerImpl;
import app.util.StringHelpers;

public class AuthFastPostHttp extends FastPostHttp {

    @Override
    public void setAuthHeader() {
        final String u;
        final String p;
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        u = settings.getUserName();
        p = settings.getPassword();

        // String.format turns a null user name or password into the text "null" rather than
        // failing.
        final String credentials = String.format("%s:%s", u, p);
        final String authorization = StringHelpers.newStringBuilder("Basic ").
                append(Base64.encodeToString((credentials).getBytes(), Base64.NO_WRAP)).
                toString();
        request.setHeader("Authorization", authorization);
    }
}
