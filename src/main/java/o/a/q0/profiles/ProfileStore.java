package o.a.q0.profiles;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The settings profiles kept in the "profiles" preferences: each key is a profile name and the one
 * flagged true is active, the same rule SettingsManagerImpl uses when it opens the settings.
 */
public class ProfileStore {

    /** The first profile flagged true, or "default" when none is. */
    public String getActiveProfile(Context context) {
        SharedPreferences p = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return "default";
    }
}
