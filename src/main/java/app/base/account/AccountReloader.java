package app.base.account;

import android.content.Context;

import unique.packagename.VippieApplication;

/**
 * Applies a switched settings profile to the running app: the server address is read again from
 * the settings and the SIP account registers anew with the profile's credentials.
 */
public class AccountReloader {

    public void reload(Context context) {
        VippieApplication.appState = null;
        VippieApplication.registerIfPossible(true);
    }
}
