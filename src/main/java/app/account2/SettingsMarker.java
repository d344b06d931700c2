package app.account2;

import app.http.ActionTag;

/**
 * Marker type for settings actions; it adds nothing to ActionTag.
 */
public interface SettingsMarker extends ActionTag {
	
}
