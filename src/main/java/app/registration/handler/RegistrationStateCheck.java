/*
 * Posts the handler's device id to the /ds.ashx endpoint and turns a JSON reply into a State for
 * the notifier's listener. Each queued check runs once, on a thread of its own, and the listener
 * decides whether another check is scheduled.
 */
package app.registration.handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;

/**
 * Registration state check. Gets the registration state from the backend and
 * reports it to the notifier's listener.
 */

public final class RegistrationStateCheck implements Runnable {

	public final SignUpByNumberHandler signUpByNumberHandler;
	public final RegistrationStateNotifier notifier;

	public RegistrationStateCheck(final SignUpByNumberHandler signUpByNumberHandler, final RegistrationStateNotifier notifier) {
		this.signUpByNumberHandler = signUpByNumberHandler;
		this.notifier = notifier;
	}

	@Override
	public final void run() {

		final String key = signUpByNumberHandler.udid;

		final ArrayList<NameValuePair> params = new ArrayList<>(1);
		params.add(new BasicNameValuePair("udid", key));
		final FastPostHttp http = new FastPostHttp();
		String responseString;
		try {
			responseString = http.execute(params, null, VippieApplication.getAppState().buildUrl("/ds.ashx"), null).body;
		}
		catch (final Exception e) {
			AppLogger.log.error("Error sending registration set one request ", e);
			// A failed request is reported as state "error" with code -1, and the empty body set
			// next skips the parsing below.
			notifier.listener.onStateChanged(key, notifier.new State("error", -1));
			responseString = "";
		}

		// Bodies of three characters or fewer, and bodies that are not JSON, reach no listener, so
		// no later check follows from them.
		if (responseString.length() > 3) {
			JSONObject result;
			try {
				result = new JSONObject(responseString);
				final String state = result.getString(SignUpByNumberHandler.STATUS);
				// getString also turns a JSON number into text, so c may arrive as a string or a
				// number, but it must hold an integer.
				final int code = Integer.parseInt(result.getString(SignUpByNumberHandler.CODE));
				notifier.listener.onStateChanged(key, notifier.new State(state, code));
			}
			catch (final JSONException e) {
				final String errorMessage = "RegistrationSmsStateCheck: error or not a JsonObject " + responseString;
				AppLogger.log.debug(errorMessage);
				e.printStackTrace();
			}
		}
	}
}
