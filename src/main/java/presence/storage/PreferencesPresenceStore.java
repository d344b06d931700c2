/*
 * Keeps presence in a private SharedPreferences file, storing only the status code and last update
 * time for each login. Presence text and avatars are not kept.
 */
package presence.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import o.a.sip.PresenceInfo;

public class PreferencesPresenceStore implements PresenceStore {
	public SharedPreferences preferences;

	public PreferencesPresenceStore(Context context) {
		preferences = context.getSharedPreferences("RlmiPresenceStorage", Context.MODE_PRIVATE);
	}

	@Override
	public synchronized void updatePresences(Map<String, ? extends PresenceInfo> updates) {
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, ? extends PresenceInfo> entry: updates.entrySet()) {
			editor.putInt(entry.getKey(), entry.getValue().presenceStatus);
			// Each login uses two keys: the login itself for the status, and the login plus ls for
			// the time. For example, bob uses bob and bobls.
			editor.putLong(entry.getKey() + "ls",entry.getValue().lastUpdate);
		}
		// apply writes to disk asynchronously, while reads on this preferences object see the new
		// values at once.
		editor.apply();
	}


	@Override
	public synchronized PresenceInfo getPresence(String login, long id) {
		PresenceInfo presenceInfo;
		if (preferences.contains(login)) {
			// contains checks only the status key, so a missing time key reads as 0. The id
			// argument is not consulted.
			presenceInfo = new StoredPresenceInfo(preferences.getInt(login, 3), preferences.getLong(login + "ls", 0));
		} else {
			presenceInfo = DefaultPresence.DEFAULT_PRESENCE;
		}
		return presenceInfo;
	}

}
