package unique.packagename.features.profile;

import app.account2.EmptyCallback;

/**
 * An enum describing possible entries used for My Profile functionality.
 */
public enum MyProfileEntry implements EmptyCallback {
	
	/**
	 * UserProfile login field
	 */
	LOGIN,

	/**
	 * Profile firstName field
	 */
	FIRST_NAME,

	/**
	 * Profile lastName field
	 */
	LAST_NAME,

	/**
	 * Profile email field
	 */
	EMAIL,

	/**
	 * UserProfile phone field
	 */
	PHONE,

	/**
	 * Profile country ISO field
	 */
	COUNTRY_ISO,

	/**
	 * Profile prefix field
	 */
	PREFIX,

	/**
	 * Profile city field
	 */
	CITY,

	/**
	 * Profile time zone field
	 */
	TIME_ZONE(0),

	/**
	 * Profile avatar timestamp field
	 */
	AVATAR_TIMESTAMP(0),

	/**
	 * Profile video timestamp
	 */
	PROFILE_VIDEO_TIMESTAMP(0),

	/**
	 * File id of uploaded video
	 */
	VIDEO_FILE_ID,

	/**
	 * Profile presence status field
	 */
	PRESENCE_STATUS(2),

	/**
	 * Profile presence text field
	 */
	PRESENCE_TEXT,

	/**
	 * Profile birthday field
	 */
	BIRTHDAY,

	/**
	 * UserProfile username field
	 */
	USERNAME,

	/**
	 * UserProfile share phone field
	 */
	SHARE_PHONE,

	/**
	 * Profile sex field
	 */
	SEX,

	/**
	 * True if there was any fetch from server
	 */
	ANY_FETCH_FROM_SERVER_DONE(false),

	/**
	 * Set to true if there must be an upload performed for local changes
	 */
	PERFORM_UPLOAD(false),

	/**
	 * If set to true, email field updates are not uploaded to server
	 */
	DISABLE_EMAIL_UPLOAD(false);

	/**
	 * Default value converted to string
	 */
	public String mDefaultValue = "";

	/**
	 * Constructor for string entries with empty defaults
	 */
	private MyProfileEntry() {
		// Constant names serve as preference keys (MyProfileActivity writes
		// DISABLE_EMAIL_UPLOAD.name()), so renaming a constant changes the key it is stored under.
		mDefaultValue = "";
	}

	/**
	 * Constructor for long entries
	 * 
	 * @param defaultValue
	 *            Default value
	 */
	private MyProfileEntry(long defaultValue) {
		// Long defaults are kept as strings: TIME_ZONE(0) stores "0" and PRESENCE_STATUS(2) stores
		// "2".
		mDefaultValue = Long.toString(defaultValue);
	}

	/**
	 * Constructor for boolean entries
	 * 
	 * @param defaultValue
	 *            Default value
	 */
	private MyProfileEntry(boolean defaultValue) {
		// Boolean defaults become "true" or "false"; every flag here defaults to "false".
		mDefaultValue = Boolean.toString(defaultValue);
	}
}
