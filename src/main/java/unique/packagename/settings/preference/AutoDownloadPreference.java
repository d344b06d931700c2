/*
 * Abstract list preference with three auto-download choices; fromIndex maps a stored position back
 * to its choice.
 */
package unique.packagename.settings.preference;

import app.prefs.ui.EnumListPreference;

public abstract class AutoDownloadPreference extends EnumListPreference {
	/**
	 * Auto download options
	 */
	public static enum Type implements ListItem {
		AUTODOWNLOAD_WIFI, AUTODOWNLOAD_WIFI_AND_3G, AUTODOWNLOAD_NEVER;
	}

	public static Type fromIndex(int index) {
		// Index is the enum ordinal, so anything outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return Type.values()[index];
	}

	protected AutoDownloadPreference() {
		super(null);
	}
}
