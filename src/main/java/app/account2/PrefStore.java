/*
 * Reads typed values from one private SharedPreferences file, using each entry's name() as the key
 * and parsing its string mDefaultValue as the fallback. Booleans and ints are stored natively,
 * while longs are stored as strings and parsed on read.
 */
package app.account2;

import android.content.Context;
import android.content.SharedPreferences;

import unique.packagename.features.profile.MyProfileEntry;

public class PrefStore {
	public SharedPreferences prefs;
	public PrefStore(Context ctx, String filename) {
		prefs = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}
	
	public boolean readBoolean(EmptyCallback name) {
		return prefs.getBoolean(((MyProfileEntry) name).name(), Boolean.parseBoolean(((MyProfileEntry) name).mDefaultValue));
	}
	
	public SharedPreferences.Editor openEditor() {
		return prefs.edit();
	}
	
	public int readInt(EmptyCallback name) {
		return prefs.getInt(((MyProfileEntry) name).name(), Integer.parseInt(((MyProfileEntry) name).mDefaultValue));
	}
	
	public long readLong(EmptyCallback name) {
        try {
            // A stored or default string that is not a valid long, null included, makes parseLong
            // throw, so the read falls back to 0.
            return Long.parseLong(prefs.getString(((MyProfileEntry) name).name(), ((MyProfileEntry) name).mDefaultValue));
        } catch (NumberFormatException e) {
            return 0;
        }
	}

	public String readString(EmptyCallback name) {
		return prefs.getString(((MyProfileEntry) name).name(), ((MyProfileEntry) name).mDefaultValue);
	}

}
