/*
 * Two small helpers: a linear search for a char in an array, and a lookup of the
 * "own_msisdn_prefix" setting that yields the empty string whenever the lookup throws.
 */
package o.a.sip;

import app.account2.SettingsManagerImpl;

public class ProfileUtils
{
    public static boolean containsChar(char c, char[] chars)
    {
        for(char ch : chars)
        {
            if(c == ch)
                return true;
        }

        return false;
    }

    public static String getOwnMsisdnPrefix() {
        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
        String prefix = "";
        try {
            prefix = sm.settingsStore.settings.get("own_msisdn_prefix").value;
        } catch (Exception e) {
        }
        return prefix;
    }
}
