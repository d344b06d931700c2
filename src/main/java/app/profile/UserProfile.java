package app.profile;

import android.content.Context;

import java.util.Date;

/*
 * Read access to a stored user profile. Instances are cached by ProfileManager
 * and changed through a ProfileEditor.
 */
public interface UserProfile {
    String getPhone();

    String getFormattedBirthday(Context context);

    boolean isEmailUploadDisabled();

    /**
     * Removes every stored field of this profile.
     */
    void clear();

    String getPrefix();

    /**
     * ProfileStore returns the same marker instance for every profile.
     */
    UserProfile.ProfileNullTag getNullProfileTag();

    String getUsername();

    String getLogin();

    Date getBirthday();

    int getPresenceStatus();

    String getCity();

    int getTimeZone();

    boolean isPhoneShared();

    /**
     * ProfileStore returns a SharedProfileEditor here, and callers cast to it.
     */
    ProfileEditor edit();

    String getCountryIso();

    String getFirstName();

    String getPresenceText();

    long getProfileVideoTimestamp();

    String getEmail();

    boolean isUploadPending();

    boolean isFetchedFromServer();

    String getAvatarUrl();

    String getSex();

    String getLastName();

	/*
	 * Marker type returned by getNullProfileTag()
	 */
    public interface ProfileNullTag {
    }

	long getAvatarTimestamp();
}
