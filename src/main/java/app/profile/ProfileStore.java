/*
 * Implements UserProfile over a preference store named "profile" plus the login, so each account's
 * fields are kept apart. Every getter reads its MyProfileEntry key on each call, with no caching
 * in this class. Edits go through a SharedProfileEditor that wraps this store's editor, so nothing
 * written shows up here until that editor commits.
 */
package app.profile;

import android.content.Context;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.MyProfileEntry;
import app.account2.PrefStore;
import app.util3.DateTimeUtils;

public class ProfileStore implements UserProfile {
	/**
	 * A single tag instance shared by all profiles and returned by getNullProfileTag.
	 */
	public static final UserProfile.ProfileNullTag nullProfileTag = new ProfileNullTag() {
	};
	public PrefStore prefs;
	
	public ProfileStore(String login) {
		// Example: login "user1" reads and writes the store named "profileuser1".
		prefs = new PrefStore(VippieApplication.appContext, "profile" + login);
	}

	@Override
	public String getPhone() {
		return prefs.readString(MyProfileEntry.PHONE);
	}

	@Override
	public String getFormattedBirthday (Context context) {
		// Formats the date returned by getBirthday, so the result follows whatever millisecond
		// value is stored under BIRTHDAY.
		return DateTimeUtils.formatDate(context, getBirthday());
	}

	@Override
	public boolean isEmailUploadDisabled() {
		return prefs.readBoolean(MyProfileEntry.DISABLE_EMAIL_UPLOAD);
	}

	@Override
	public void clear() {
		// Removes every key of this login's store, including the upload and fetch flags that
		// ProfileManager checks before fetching.
		prefs.openEditor().clear().commit();
	}

	@Override
	public String getPrefix() {
		return prefs.readString(MyProfileEntry.PREFIX);
	}

	@Override
	public ProfileNullTag getNullProfileTag() {
		return nullProfileTag;
	}

	@Override
	public String getUsername() {
		return prefs.readString(MyProfileEntry.USERNAME);
	}

	@Override
	public String getLogin () {
		return prefs.readString(MyProfileEntry.LOGIN);
	}

	@Override
	public Date getBirthday() {
		// Returns a new Date on each call, built from the stored millisecond value.
		return new Date(prefs.readLong(MyProfileEntry.BIRTHDAY));
	}

	@Override
	public int getPresenceStatus() {
		return prefs.readInt(MyProfileEntry.PRESENCE_STATUS);
	}

	@Override
	public String getCity() {
		return prefs.readString(MyProfileEntry.CITY);
	}

	@Override
	public int getTimeZone() {
		return prefs.readInt(MyProfileEntry.TIME_ZONE);
	}

	@Override
	public boolean isPhoneShared() {
		return prefs.readBoolean(MyProfileEntry.SHARE_PHONE);
	}

	@Override
	public ProfileEditor edit() {
		// Each call builds a new SharedProfileEditor, so pending broadcasts are never shared
		// between two editors.
		return new SharedProfileEditor(prefs.openEditor());
	}

	@Override
	public String getCountryIso() {
		return prefs.readString(MyProfileEntry.COUNTRY_ISO);
	}

	@Override
	public String getFirstName() {
		return prefs.readString(MyProfileEntry.FIRST_NAME);
	}

	@Override
	public String getPresenceText() {
		return prefs.readString(MyProfileEntry.PRESENCE_TEXT);
	}

	@Override
	public long getProfileVideoTimestamp() {
		return prefs.readLong(MyProfileEntry.PROFILE_VIDEO_TIMESTAMP);
	}

	@Override
	public String getEmail() {
		return prefs.readString(MyProfileEntry.EMAIL);
	}

	@Override
	public boolean isUploadPending() {
		return prefs.readBoolean(MyProfileEntry.PERFORM_UPLOAD);
	}

	@Override
	public boolean isFetchedFromServer() {
		return prefs.readBoolean(MyProfileEntry.ANY_FETCH_FROM_SERVER_DONE);
	}
	
	@Override
	public String getAvatarUrl() {
		// Only a file id is stored; AvatarManager turns it into the path.
		return AvatarManager.getContactVideoPath(prefs.readString(MyProfileEntry.VIDEO_FILE_ID));
	}

	@Override
	public String getSex() {
		return prefs.readString(MyProfileEntry.SEX);
	}

	@Override
	public String getLastName() {
		return prefs.readString(MyProfileEntry.LAST_NAME);
	}

	@Override
	public long getAvatarTimestamp() {
		return prefs.readLong(MyProfileEntry.AVATAR_TIMESTAMP);
	}
}
