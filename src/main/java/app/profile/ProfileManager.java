/*
 * Keeps one cached UserProfile per login for the session and refreshes the current user's profile
 * from the server. A fetch first uploads any pending local edits. Otherwise, when forced or never
 * fetched, ProfileFetchTask runs a ProfileDownloadAction. On an OK reply it writes the JSON fields
 * into the profile's preferences and reports through ProfileCallback.
 */
package app.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cloudphone.xwebphone.R;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.features.profile.UserProfileOld;
import unique.packagename.http.HttpActionResponse;
import app.account2.SettingsManagerImpl;
import app.http.HttpRequestAsyncTask;

public class ProfileManager {
	// profiles that have been open during this session
	public static Map<String, UserProfile> profiles = new HashMap<>();

	public interface ProfileCallback {
		void onSuccess(UserProfile profile);
		void onFailure();
	}

    /**
     * Returns the cached profile at once; any refresh runs asynchronously and writes into that
     * same profile's storage. A pending upload takes priority over a fetch. When neither applies
     * (not forced and already fetched), the callback is never called.
     */
    public static UserProfile fetchProfileWithCredentials(final Context context, final String login, final String password, final ProfileCallback callback, boolean force) {
		final UserProfile currentProfile = getCurrentProfile();
		if (currentProfile.isUploadPending()) {
			((SharedProfileEditor)currentProfile.edit()).uploadProfile(context, callback);
		} else if (force || !currentProfile.isFetchedFromServer()) {
			new ProfileFetchTask(context, callback).execute(new ProfileDownloadAction(login, password));
		}
		return currentProfile;
	}

	public static UserProfile fetchProfile(final Context context, final ProfileCallback callback, boolean force) {
		// Null credentials make ProfileDownloadAction fall back to the stored username and
		// password when it builds the request body.
		return fetchProfileWithCredentials(context, null, null, callback, force);
	}

	public static UserProfile getCurrentProfile() {
		return ProfileManager.getProfile(SettingsManagerImpl.getInstance().getUserName());
	}






	/**
	 * Parses a profile reply into the profile named by profileKey, or into the current user's
	 * profile when the key is null or empty.
	 */
	public static class ProfileFetchTask extends HttpRequestAsyncTask {

		public String profileKey = null;
		public final ProfileCallback callback;

		public ProfileFetchTask(Context context, String profileKey, ProfileCallback callback) {
			super(context);
			this.profileKey = profileKey;
			this.callback = callback;
		}

		public ProfileFetchTask(Context context, ProfileCallback callback) {
			super(context);
			this.callback = callback;
		}

		@Override
		public void onResult(HttpActionResponse result) {
			if (result.getStatus() == HttpActionResponse.Status.OK) {
				try {
					// The download action puts the whole reply body at index 0 of the response
					// values.
					final JSONObject json = new JSONObject(result.getValues()[0]);

					// optString returns an empty string for a missing key, so absent fields
					// overwrite stored values with empty text. Likewise a missing tz is stored as
					// 0.
					final String firstName = json.optString("fn");
					final String lastName = json.optString("ln");
					final String email = json.optString("em");
					final String country = json.optString("co");
					final String prefix = json.optString("cc");
					final String city = json.optString("ci");
					final String sex = json.optString("sx");
					final int tzone = json.optInt("tz");
					Date bday = null;
					try {
						// getString throws JSONException when bd is missing, which skips every
						// write below and reports failure. Only an unparsable date is tolerated,
						// leaving bday null.
						bday = UserProfileOld.parseBirthday(json.getString("bd"));
					} catch (ParseException pe) {
						Log.w("MyProfileProvider", "Cannot parse birthday");
					}
					boolean sharePhone = false;
					// Only the integer 1 marks the phone as shared; 0, a missing key or a
					// non-numeric value leave it false.
					if (1 == json.optInt("sp")) {
						sharePhone = true;
					}
					String phone = json.optString("pn");
					String username = json.optString("un");
					UserProfile profile = TextUtils.isEmpty(profileKey) ?
							getCurrentProfile() : getProfile(profileKey);
					ProfileEditor editor = profile.edit();
					((SharedProfileEditor)editor).editor.putBoolean(MyProfileEntry.ANY_FETCH_FROM_SERVER_DONE.name(), true);
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.FIRST_NAME.name(), firstName);
					((SharedProfileEditor)editor).setLastName(lastName);
					((SharedProfileEditor)editor).setEmail(email);
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.PHONE.name(), phone);
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.COUNTRY_ISO.name(), country);
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.PREFIX.name(), prefix);
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.CITY.name(), city);
					((SharedProfileEditor)editor).editor.putInt(MyProfileEntry.TIME_ZONE.name(), tzone);
					// Without a parsed birthday, the previously stored birthday is kept.
					if (bday != null) {
						((SharedProfileEditor)editor).editor.putString(MyProfileEntry.BIRTHDAY.name(), Long.toString(bday.getTime()));
					}
					((SharedProfileEditor)editor).editor.putString(MyProfileEntry.USERNAME.name(), username);
					((SharedProfileEditor)editor).editor.putBoolean(MyProfileEntry.SHARE_PHONE.name(), sharePhone);

					((SharedProfileEditor)editor).setSex(sex);

					((SharedProfileEditor)editor).editor.commit();
					// The callback runs after commit, so the profile it receives already reads the
					// new values.
					if (callback != null)
						callback.onSuccess(profile);
				} catch (JSONException ex) {
                      Log.w("MyProfileProvider", ex);
					if (callback != null)
						callback.onFailure();
				}
			} else {
				if (callback != null)
					callback.onFailure();
			}
		}
	}

	/*
	 * Get the cached profile for the given login, creating it on first use
	 */
	public static UserProfile getProfile(String login) {
		// An unknown login gets a new ProfileStore that is cached here, so later lookups of the
		// same login return the same object.
		if (profiles.containsKey(login)) {
			return profiles.get(login);
		}

		UserProfile p = new ProfileStore(login);
		profiles.put(login, p);
		return p;
	}

	/**
	 * Get an image drawable resource based on the online status
	 * @return a drawable resource id representing the online status
	 */
	public static int getPresenceIcon(int onlineStatus) {
		// Status 2 maps to online, 5 to busy and 4 to away; every other value, such as 0 or 3,
		// maps to the offline icon.
		int iconid;
		switch (onlineStatus){
		case 2:
			iconid = R.drawable.presence_online;
			break;
		case 5:
			iconid = R.drawable.presence_busy;
			break;
		case 4:
			iconid = R.drawable.presence_away;
			break;
		default:
			iconid = R.drawable.presence_offline;
			break;
		}
		return iconid;
	}

}
