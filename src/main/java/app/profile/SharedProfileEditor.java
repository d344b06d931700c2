/*
 * Wraps a SharedPreferences.Editor with setters for profile keys and queues intents to broadcast
 * after a successful commit. Setters only stage values and return this so calls can chain. The
 * caller must commit, either on editor directly or through commitAndBroadcast, and only
 * commitAndBroadcast sends the queued intents. uploadProfile commits the PERFORM_UPLOAD flag, then
 * runs ProfileUploadAction. storeAvatar writes a JPEG file rather than preferences.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.util.StorageUtils;
import app.account2.SettingsManagerImpl;
import app.http.HttpRequestAsyncTask;
import app.logging.AppLogger;
import app.util3.AppConfig;

public class SharedProfileEditor implements ProfileEditor {
	/* Once the Editor is commit()-ed, the given intents will get broadcasted. */
	public List<Intent> pendingBroadcasts = new ArrayList<>();
	public SharedPreferences.Editor editor;
	public SharedProfileEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}
	
	public void commitAndBroadcast(Context context) {
		// If commit fails, the intents stay queued; on success each is sent once and the list is
		// cleared.
		if (editor.commit()) {
			for (Intent intent : pendingBroadcasts) {
				context.sendBroadcast(intent);
			}
			pendingBroadcasts.clear();
		}
	}

	public void uploadProfile(Context context, final ProfileManager.ProfileCallback callback) {
		// The flag is committed before the request, so it stays set if the request never finishes.
		// ProfileManager then uploads again on the next fetch.
		editor.putBoolean(MyProfileEntry.PERFORM_UPLOAD.name(), true);
		editor.commit();
		new HttpRequestAsyncTask(context) {
			@Override
			public void onResult(HttpActionResponse response) {

				// Both flags are reset on success, so the next fetch downloads instead of
				// uploading again.
				if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
					editor.putBoolean(MyProfileEntry.DISABLE_EMAIL_UPLOAD.name(), false);
					editor.putBoolean(MyProfileEntry.PERFORM_UPLOAD.name(), false);
					editor.commit();

					if (callback != null)
						callback.onSuccess(ProfileManager.getCurrentProfile());
				} else {
					if (response.getData() != null) {
						// A failure body of exactly "409" also clears both flags but still reports
						// failure. Other failures keep PERFORM_UPLOAD set for another upload
						// attempt.
						if (response.getData().toString().equals("409")) {
							editor.putBoolean(MyProfileEntry.DISABLE_EMAIL_UPLOAD.name(), false);
							editor.putBoolean(MyProfileEntry.PERFORM_UPLOAD.name(), false);
							editor.commit();
							if (callback != null)
								callback.onFailure();
						} else {
							if (callback != null)
								callback.onFailure();
						}
					} else {
						if (callback != null)
							callback.onFailure();
					}
				}
			}

		}.execute(new ProfileUploadAction(context));
	}
	
	/**
	 * Store current userimage
	 * 
	 * @param avatar
	 *            the bitmap to store, or null to delete the stored one
	 *
	 */
	public ProfileEditor storeAvatar(Context context, Bitmap avatar) {
		final AvatarManager avatarManager = AvatarManager.getInstance();
    	if (avatar == null) {
			// delete avatar from storage
			SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
			// The path is the avatars storage directory plus the stored username plus "av.jpg",
			// e.g. user1av.jpg.
			File file = new File(StorageUtils.getStoragePath("avatars/") + sm.getUserName() + "av.jpg");
			if (file.exists()) {
				file.delete();
			}
			avatarManager.notifyListeners();
		} else {
			// save new avatar
			try {
				SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
				FileOutputStream stream = new FileOutputStream(StorageUtils.getStoragePath("avatars/") + sm.getUserName() + "av.jpg");
				// JPEG at quality 95. Listeners are notified only after the stream closes, and any
				// exception skips the notification.
				avatar.compress(Bitmap.CompressFormat.JPEG, 95, stream);
				stream.close();
				avatarManager.notifyListeners();
			} catch (Exception e) {
				AppLogger.log.error("storeAvatarImageBitmap", e);
			}
		}

		return this;
	}

	public ProfileEditor setAvatarTimestamp(String timestamp) {

		try {
			// Stores the parsed ISO UTC time as a decimal string of milliseconds and queues a
			// broadcast whose action is the key name. An unparsable timestamp stages nothing and
			// queues nothing.
			editor.putString(MyProfileEntry.AVATAR_TIMESTAMP.name(), Long.toString(AppConfig.isoUtcFormat.parse(timestamp).getTime()));
			pendingBroadcasts.add(new Intent(MyProfileEntry.AVATAR_TIMESTAMP.name()));
		} catch (ParseException e) {
			AppLogger.log.warn("Cannot parse date format" + e);
		}

		return this;
	}

	public ProfileEditor setEmail(String email) {
		editor.putString(MyProfileEntry.EMAIL.name(), email);
		return this;
	}

	public ProfileEditor setLastName(String lastName) {
		editor.putString(MyProfileEntry.LAST_NAME.name(), lastName);
		return this;
	}

	public ProfileEditor setLogin(String login) {
		editor.putString(MyProfileEntry.LOGIN.name(), login);
		return this;
	}

	public ProfileEditor setPresenceText(String presenceMsg) {
		editor.putString(MyProfileEntry.PRESENCE_TEXT.name(), presenceMsg);
		// The queued intent's action is the key name; commitAndBroadcast delivers it.
		pendingBroadcasts.add(new Intent(MyProfileEntry.PRESENCE_TEXT.name()));
		return this;
	}

	public ProfileEditor setSex(String sex) {
		editor.putString(MyProfileEntry.SEX.name(), sex);
		return this;
	}
}
