package presence.storage;

import o.a.sip.PresenceInfo;

public class DefaultPresence implements d.i.f.e_2, d.i.f.d_2.b_2 {
	/**
	 * Status 3 with timestamp 0, returned by both stores when no presence is found for a login.
	 */
	public static final PresenceInfo DEFAULT_PRESENCE = new StoredPresenceInfo(3, 0L);
}
