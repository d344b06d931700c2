/*
 * AudioPlayer subclass that adds a helper returning an HTTP Basic Authorization header map built
 * from the stored account credentials.
 */
package app.media.player;

import android.app.Activity;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import app.account2.SettingsManagerImpl;

@Deprecated
public class AuthorizedAudioPlayer extends AudioPlayer {
    public AuthorizedAudioPlayer(Activity activity) {
        super(activity);
    }

    /**
     * A new map is built on each call, so the header reflects the credentials as they are at that
     * moment. NO_WRAP keeps the Base64 text on one line, as a header value needs.
     */
    public final Map<String, String> getAuthHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        String identityAuth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        // Builds an HTTP Basic header from the stored login and password.
        headers.put("Authorization", "Basic " + Base64.encodeToString(identityAuth.getBytes(), Base64.NO_WRAP));
        return headers;
    }
}
