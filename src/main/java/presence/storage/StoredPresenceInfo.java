/*
 * PresenceInfo built from just a status code and last update time.
 */
package presence.storage;

import o.a.sip.PresenceInfo;

public class StoredPresenceInfo extends PresenceInfo {
	public StoredPresenceInfo(int status, long lastUpdate) {
		this.presenceStatus = status;
		this.lastUpdate = lastUpdate;
	}
}
