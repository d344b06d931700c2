/*
 * Holds the one shared fallback presence: status code 3 with lastUpdate 0.
 */
package presence.storage;

import o.a.sip.PresenceInfo;

public class DefaultPresence {
	public static final PresenceInfo DEFAULT_PRESENCE = new StoredPresenceInfo(3, 0L);
}
