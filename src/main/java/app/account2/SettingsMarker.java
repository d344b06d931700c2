package app.account2;

import lib.shared.events.ActionMarker;

/**
 * Marker type for settings actions; it adds nothing to ActionMarker.
 */
public interface SettingsMarker extends ActionMarker {
	
}
