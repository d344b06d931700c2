/*
 * MediaPlayer whose two-argument setDataSource builds an HTTP Basic Authorization header from the
 * stored user name and password, then delegates to the three-argument overload that sends those
 * headers.
 */
package app.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;

import app.account2.SettingsManagerImpl;

public class AuthorizedMediaPlayer extends MediaPlayer {
    @Override // android.media.MediaPlayer
    public void setDataSource(Context context, Uri uri) throws IOException {
        HashMap<String, String> headers = new HashMap<>();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        // String.format writes a null name or password as the text "null".
        String identityAuth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        headers.put("Authorization", "Basic " + Base64.encodeToString(identityAuth.getBytes(), Base64.NO_WRAP));
        setDataSource(context, uri, headers);
    }
}
