/*
 * Common interface for writing presence updates keyed by login and reading one back.
 */
package presence.storage;

import java.util.Map;

import o.a.sip.PresenceInfo;

public interface PresenceStore {
	void updatePresences(Map<String, ? extends PresenceInfo> updates);
	PresenceInfo getPresence(String login, long rawContactId);
}
