/*
 * Wraps android.util.Log. Each level method passes its message, plus the throwable where one is
 * given, to the matching Log call under the single tag "AppLogger".
 */
package app.logging;

import android.util.Log;

/**
 * The app's log: {@link #log} writes each message to android.util.Log under one tag.
 */
public class AppLogger {

	private static final String TAG = "AppLogger";

	public static AppLogger log = new AppLogger();

	public void verbose(String message) {
		Log.v(TAG, message);
	}

	public void debug(String message) {
		Log.d(TAG, message);
	}

	public void debug(String message, Throwable e) {
		Log.d(TAG, message, e);
	}

	public void info(String message) {
		Log.i(TAG, message);
	}

	public void warn(String message) {
		Log.w(TAG, message);
	}

	public void warn(String message, Throwable e) {
		Log.w(TAG, message, e);
	}

	public void error(String message) {
		Log.e(TAG, message);
	}

	public void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}

	/**
	 * error(Throwable) and both logException overloads log at error level. Without a message they
	 * pass an empty string.
	 */
	public void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	public void logException(Throwable e) {
		Log.e(TAG, "", e);
	}

	public void logException(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
}
