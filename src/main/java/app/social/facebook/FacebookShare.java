/*
 * Sets up a Facebook SDK session from a stored access token and expiry, and shares a fixed link
 * with the caller's message as its quote through a share dialog.
 */
package app.social.facebook;

import android.app.Activity;
import android.net.Uri;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

public class FacebookShare {
	public static FacebookShare instance;
	
	public Facebook facebook;
	
	public FacebookShare()  {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		
		SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
		// Both settings keys are read directly, so each must be present in the store when this
		// constructor runs.
		String accessToken = store.settings.get("settings_key_facebook_token").value;
		int expires = store.settings.get("settings_key_facebook_expires").getInt();
		
		// An empty stored token leaves the session without a token or an expiry.
		if(!"".equals(accessToken)) {
			facebook.setAccessToken(accessToken);
			facebook.setAccessExpires(expires);
		}
		facebook.isSessionValid();
	}
	
    public void share(Activity activity, String message){
    	ShareLinkContent content = new ShareLinkContent.Builder()
        				   .setContentUrl(Uri.parse("https://www.app.example"))
        				   .setQuote(message)
        				   .build();
    	
    	ShareDialog dialog = new ShareDialog(activity);
    	// AUTOMATIC lets the SDK choose which kind of share dialog to show.
    	dialog.show(content, ShareDialog.Mode.AUTOMATIC);    	
    }
}
