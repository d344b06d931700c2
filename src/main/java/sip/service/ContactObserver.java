/*
 * Watches content changes and, for each change not caused by this observer itself, sets the
 * boolean preference contactChange to true in the default shared preferences. It only ever sets
 * the flag and never clears it.
 */
package sip.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

public class ContactObserver extends ContentObserver {

	public Context context;

	public ContactObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		Log.e("ContatWaServic", "onChange");

		if (!selfChange) {
			SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
			shp.edit().putBoolean("contactChange", true).apply();
		}
	}
}
