/*
 * Declares getters for stored credentials, server addresses, country, display and feature flags,
 * plus setContactsSyncEnabled, the only method here that changes a value.
 */
package app.account2;

import app.http.ActionTag;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Settings type for settings actions: the stored values SettingsManagerImpl reads.
 */
public interface SettingsMarker extends ActionTag {
	String getCountryCode();
	String getCountryIso();
	String getDisplayName();
	String getPassword();
	String getRegistrationUsername();
	String getResellerDialerName();
	String getSipServer();
	String getTurnServer();
	AppImageLoader.TypePhoto getTypePhoto();
	String getUserName();
	boolean wasRegistered();
	boolean isVibrationEnabled();
	boolean checkContactsSyncPermission();
	boolean isKeytonesEnabled();
	boolean isVideoPreviewFlipFixEnabled();
	/**
	 * Returns a boxed Boolean, unlike the other flags, so callers must allow for null before
	 * unboxing.
	 */
	Boolean isPushNotificationsEnabled();
	boolean isReadReceiptsEnabled();
	boolean isForcedTurn();
	void setContactsSyncEnabled(boolean enable);
}
