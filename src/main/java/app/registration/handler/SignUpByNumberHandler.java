/*
 * Runs phone-number sign-up across worker threads and an Android Handler. Step one posts the
 * number and gets back either login credentials as JSON or a short numeric status; statuses 201
 * and 414 start a chain of state checks whose delay grows each round until a total wait cap is
 * passed. A typed code goes through a second step, debounced by one second, that sends a freshly
 * generated password and finishes the login. Server statuses are mapped to RegistrationView
 * callbacks, many made from worker threads, and code, number, retryDelay and totalWaitMs are
 * shared by startRegistration, reset and scheduleRetry.
 */
package app.registration.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.account2.SettingsManagerImpl;
import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;
import app.logging.AppLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

/**
 * Drives sign-up by phone number. The last server state for each number is saved in prefs under
 * its preparedNumber, and startRegistration reads it back. initPrefs must run first, because
 * startRegistration and isRegistered use prefs.
 */
public class SignUpByNumberHandler {

	/**
	 * JSON keys for the status text and status code in the state-check reply read by
	 * RegistrationStateCheck.
	 */
	public static final String STATUS = "s";
	public static final String CODE = "c";
	private static final int CODE_DELAY_TIME =  1 * 1000;  // milliseconds
	
	// Callback to client UI
	public RegistrationView view;
	public Context context;
	/**
	 * Delay before the next state check; scheduleRetry steps it through 1000, 2000, 5000 and
	 * 10000, then keeps 10000.
	 */
	public int retryDelay = 1000;
	/**
	 * Sum of all delays queued since the last reset, compared against MAX_TOTAL_RETRY_MS.
	 */
	public int totalWaitMs = 0;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	// Recently used Verification Code
	public String code;
	// Device id sent with the registration requests
	public String udid;
	/**
	 * Set by startRegistration and read by scheduleRetry to build each LoginTestCallback.
	 */
	public RegistrationNumber number;

	private static final int MAX_TOTAL_RETRY_MS = 120 *  1000;
	
	public SignUpByNumberHandler(final Context context, final RegistrationView callback) {
		this.context = context;
		this.view = callback;
	}

	public SignUpByNumberHandler(final Context context) {
		this.context = context;
		view = new NoOpRegistrationListener(this);
	}

	/**
	 * The phone number has been entered, send this to the registration
	 * web service and report the results to the view.
	 */
	public void startRegistration(final RegistrationNumber registerNumber, final String registrationCode,
			final boolean isUpdatePhone, final androidx.appcompat.app.AlertDialog dialog) {

		number = registerNumber;
		code = registrationCode;
		// Pending state checks for an earlier number are dropped.
		handler.removeMessages(TEST_REGISTRATION);

		// A new number starts the check chain from the first delay with an empty total.
		totalWaitMs = 0;
		retryDelay = 1000;

		Boolean startLogin;
		final String key = registerNumber.preparedNumber;
		// The saved state is the last status stored for this number, and "-1" means nothing was
		// saved.
		String state = prefs.getString(key, "-1");

		if ("-1".equals(state)) {
			startLogin = true;
			retryDelay = 1000;
		}
		else if (registrationCode.equals("-2")) {
			int stateInt = 0;
			try {
				// A saved value that is not a number leaves 0, which falls to the default and runs
				// step one.
				stateInt = Integer.valueOf(state);
			}
			catch (final Exception e) {
				AppLogger.log.info("SignUpByNumberHandler: error parsing saved state (int convertison error): " + state);
			}
			switch (stateInt) {
				// 421 skips step one without any view callback.
				case 421:
					startLogin = false;
					break;
				case 202:
					startLogin = false;
					view.onRegistrationResumed(registerNumber);
					break;
				default:
					startLogin = true;
					AppLogger.log.info("SignUpByNumberHandler: starting callback, last state was: " + state);
					break;
			}
		}
		else {
			// With any other code, step one always runs; the switch below only replays the saved
			// view state first.
			startLogin = true;
			int i = 0;
			try {
				i = Integer.parseInt(state);
				AppLogger.log.debug("SignUpActivity: on saved state " + i);

			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			switch (i) {
				// 201 and 414 restart the state-check chain that the removeMessages call above
				// dropped.
				case 201:
					view.onRegistrationStarted(registerNumber);
					scheduleRetry();
					break;
				case 421:
					view.onCodePending();
					break;
				case 422:
					view.onNumberBlocked(registerNumber);
					break;
				case 414:
					view.onNumberInvalid();
					view.onRegistrationStarted(registerNumber);
					scheduleRetry();
					break;
				default:
					break;
			}

		}
		// Step one runs on its own thread and reports back through handleStepOneResponse.
		if (startLogin) {
			new SignUpStepOneThread(this, number, code, isUpdatePhone, dialog).start();
		}

	}

	/**
	 * Load registration preferences into RAM
	 */
	public void initPrefs(final String udid) {
		prefs = context.getSharedPreferences("registration_prefs_vippie", Context.MODE_PRIVATE);
		// Step-one replies and finished logins also write through this single editor, so it must
		// exist before any request thread starts.
		prefsEditor = prefs.edit();
		this.udid = udid;
	}
	/**
	 * Reset the current registration - persist any changes to the
	 * registration preferences, make sure no more messages are queued
	 * for the current registration, and reset the delays.
	 */
	public void reset() {
		if (prefsEditor != null)
			prefsEditor.commit();
		// Pending state checks are dropped, which ends the polling chain; a queued SEND_CODE
		// message is kept.
		handler.removeMessages(TEST_REGISTRATION);
		totalWaitMs = 0;
		retryDelay = 1000;
	}

	/**
	 * Bundles the number, code and update flag into a SEND_CODE message that the second step
	 * handles one second later.
	 */
	public void sendCodeDelayed(final RegistrationNumber registerNumber, final String code, final boolean isUpdatePhone) {
		final Bundle b = new Bundle();
		b.putParcelable("registerNumber", registerNumber);
		b.putString("code", code);
		b.putBoolean("isUpdatePhone", isUpdatePhone);

		final Message msg = new Message();
		msg.what = SEND_CODE;
		msg.setData(b);

		// Dropping any pending SEND_CODE means only the last call within a second counts: calls at
		// 0 ms and 300 ms send one request, at 1300 ms.
		handler.removeMessages(SEND_CODE);
		handler.sendMessageDelayed(msg, CODE_DELAY_TIME);
	}

	public boolean isRegistered(final String phone) {
		final String key = phone;
		// True only for a saved 201; a finished registration's 1100, or no saved state, gives
		// false. Every value this class saves is numeric, so parseInt succeeds on them.
		return 201 == Integer.parseInt(prefs.getString(key, "-1"));
	}


	/**
	 * Removed in startRegistration and reset to cancel pending checks.
	 */
	private static final int TEST_REGISTRATION = 1;
	private static final int SEND_CODE = 2;
	/** Runs the registration state checks and the delayed second sign-up step. */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// handleMessage runs on the looper of the thread that created this handler; the
			// network work for both message kinds is moved to new threads.
			switch (msg.what) {
				case TEST_REGISTRATION:
					// msg.obj is the LoginTestCallback set by scheduleRetry, which decides whether
					// another check follows.
					RegistrationStateListener callback = (RegistrationStateListener) msg.obj;
					RegistrationStateNotifier notifier = new RegistrationStateNotifier(callback);
					new Thread(new RegistrationStateCheck(SignUpByNumberHandler.this, notifier)).start();
					break;

				case SEND_CODE:
					final RegistrationNumber registerNumber = msg.getData().getParcelable("registerNumber");
					final String code = msg.getData().getString("code");
					final boolean isUpdatePhone = msg.getData().getBoolean("isUpdatePhone");
					new Thread(new Runnable() {
						@Override
						public void run() {
							String response = "001";
							// 70 symbols in all: 25 lower case, 20 digits and 25 upper case, so
							// each draw is a digit with probability 20/70.
							final String symbols = "abcdefghijklmnopqrstuwxyz" + "12345678901234567890"
									+ "ABCDEFGHIJKLMNOPQRSTUWXYZ";
							boolean includeNumbers = false;
							boolean includeUpperCase = false;
							boolean includeLowerCase = false;

							String password;
							int passGen = 0;
							final Random random = new SecureRandom();
							// Generating a random 13 character password
							do {
								password = "";
								for (int i = 0; i < 13; i++) {
									// Each draw picks a symbol uniformly. The do-while redraws the
									// whole password until all three character classes appear, and
									// passGen counts the rounds.
									final int randomInt = random.nextInt(symbols.length());
									password = new StringBuilder(password).append(symbols.charAt(randomInt)).toString();
								}
								passGen++;
								//verify challenge params
								includeUpperCase = false;
								for (final char f : password.toCharArray()) {
									if (Character.isUpperCase(f)) {
										includeUpperCase = true;
										break;
									}
								}
								includeLowerCase = false;
								for (final char f : password.toCharArray()) {
									if (Character.isLowerCase(f)) {
										includeLowerCase = true;
										break;
									}

								}

								includeNumbers = false;
								for (final char f : password.toCharArray()) {
									if (Character.isDigit(f)) {
										includeNumbers = true;
										break;
									}
								}


							}
							while (!(includeUpperCase && includeLowerCase && includeNumbers));   // Созданный пароль привести в соответствие
							System.out.println("pass generation count " + passGen);

							// Unlike step one, this request also sends the OS release, the device
							// maker and model, and the new password.
							final List<NameValuePair> params = new ArrayList<>(8);
							params.add(new BasicNameValuePair("os", "and"));
							params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
							params.add(new BasicNameValuePair("udid", udid));
							params.add(new BasicNameValuePair("d", Build.MANUFACTURER + " " + Build.MODEL));
							params.add(new BasicNameValuePair("cc", registerNumber.countryCode));
							params.add(new BasicNameValuePair("cn", registerNumber.countryIso));
							params.add(new BasicNameValuePair("pn", registerNumber.preparedNumber));
							params.add(new BasicNameValuePair("p", password));
							params.add(new BasicNameValuePair("code", code)); // typed code

							// the generated password is masked in the log
							AppLogger.log.debug("SignUpByNumberHandler step 2: " + params.toString().replace(password, "***"));

							FastPostHttp http;
							String url;
							// Changing the phone of an existing account uses the authenticated
							// client and /spn.ashx; a new sign-up posts to /register.ashx.
							if (isUpdatePhone) {
								http = new AuthFastPostHttp();
								url = VippieApplication.getAppState().buildUrl("/spn.ashx");

							}
							else {
								http = new FastPostHttp();
								url = VippieApplication.getAppState().buildUrl("/register.ashx");
							}
							try {
								final String responseString = http.execute(params, null, url, null).body;
								AppLogger.log.debug("response: " + responseString);
								if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(responseString)) {
									response = responseString;
								}

							}
							catch (final Exception e) {
								AppLogger.log.error("Error sending registration set one request ", e);
							}

							// A reply of seven or more characters is taken as the new user name.
							// The generated password is never empty, so this path reaches
							// finishRegistration.
							if (response.length() >= 7) {
								// the response is the user name
								if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(password)
										&& !MyFirebaseMessagingService.MessagingUtils.isEmptyString(response)) {
									finishRegistration(password, response, registerNumber);
								}
								else {
									view.onNumberChanged();
								}
							}
							else if ("200".equals(response.trim())) {
								// A "200" reply keeps the credentials already stored by
								// SettingsManagerImpl and finishes the registration with those.
								final String userName = SettingsManagerImpl.getInstance().getUserName();
								finishRegistration(SettingsManagerImpl.getInstance().getPassword(), userName, registerNumber);
							}
							else {// response is an error code
								int i = 0;
								try {
									// The "001" fallback, used when the request throws or the body
									// is empty, parses to 1 and makes the view retry; a reply that
									// is not a number leaves 0 and reaches the default.
									i = Integer.parseInt(response.trim());
									AppLogger.log.debug("SignUpActivity: step 2 response code " + response);

								}
								catch (final Exception e) {
									e.printStackTrace();
								}
								// onResponseCode is called before every code-specific callback.
								view.onResponseCode();
								switch (i) {
									case 1:
										view.onRetry();
										break;
									case 412:
										view.onTooManyAttempts();
										break;
									case 500:
										view.onVerificationRequested();
										break;
									case 441:
										view.onNumberUnavailable();
										break;
									case 405:
										view.onBadCode();
										break;
									case 436:
										view.onNumberBanned();
										break;
									default:
										// Any code not listed, including 0, reports the
										// registration as completed.
										view.onRegistrationCompleted();
										break;
								}
							}

						}

					}).start();
					break;
			}
		}

	};

	/**
	 * Schedules a registration state check on the handler, increasing the
	 * delay each time and stopping once the total wait is exceeded.
	 * @return always false.
	 */
	public final boolean scheduleRetry() {
		// Checks stop once the summed delays pass two minutes. Starting from a reset, delays of
		// 2000, 5000 and then 10000 ms give totals of 2000, 7000, 17000, 27000 and so on up to
		// 127000, so 14 checks are queued before the cap ends the chain.
		if (totalWaitMs <= MAX_TOTAL_RETRY_MS) {
			final String code = this.code;
			// The callback keeps its own references, so a later startRegistration does not change
			// what an already queued check reports.
			final RegistrationNumber number = this.number;
			LoginTestCallback callback = new LoginTestCallback(this, number, code);
			// The delay is raised before sending, so the first check after a reset waits 2000 ms,
			// not 1000.
			switch (retryDelay) {
				case 1000:
					retryDelay = 2000;
					break;
				case 2000:
					retryDelay = 5000;
					break;
				case 5000:
					retryDelay = 10000;
					break;
				default:
			}

			final Message msg = handler.obtainMessage(TEST_REGISTRATION, callback);
			totalWaitMs += retryDelay;
			handler.sendMessageDelayed(msg, retryDelay);
		}
		return false;
	}

	/**
	 * Passes the received credentials to the view and stores the finished state.
	 * @param password app password
	 * @param username app name
	 * @param registrationNumber phone number and country code
	 */
	public final void completeLogin(final String password, final String username, final RegistrationNumber registrationNumber) {
		// Both values must be non-empty; otherwise the view is told the number changed and nothing
		// is stored.
		if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(password)
				&& !MyFirebaseMessagingService.MessagingUtils.isEmptyString(username)) {
			view.onCredentialsReceived(username, password, registrationNumber);
			// 1100 marks a finished registration. No case in startRegistration matches it, so a later
			// startRegistration runs step one again.
			final String prefValue = String.valueOf(1100);
			final String prefKey = registrationNumber.preparedNumber;
			prefsEditor.putString(prefKey, prefValue);
			prefsEditor.commit();
		}
		else {
			view.onNumberChanged();
			AppLogger.log.debug("SignUpByNumberHandler: login:" + username + " " + "pass:"
					+ (MyFirebaseMessagingService.MessagingUtils.isEmptyString(password) ? password : "***"));
		}
	}

	/**
	 * Unlike completeLogin, this stores the same finished state without checking the credentials,
	 * and reports onLoginSucceeded rather than onCredentialsReceived.
	 */
	public final void finishRegistration(final String password, final String username, final RegistrationNumber registrationNumber) {
		view.onLoginSucceeded(username, password, registrationNumber);
		final String prefValue = String.valueOf(1100);
		final String prefKey = registrationNumber.preparedNumber;
		prefsEditor.putString(prefKey, prefValue);
		prefsEditor.commit();
	}

	public static List buildParams(final SignUpByNumberHandler signUpByNumberHandler, final RegistrationNumber registerNumber,
			final String udid, final String code) {
		// Builds the step-one form: OS tag, device id, country code, country ISO, prepared number
		// and code.
		final List<NameValuePair> params = new ArrayList<>(5);
		params.add(new BasicNameValuePair("os", "and"));
		params.add(new BasicNameValuePair("udid", udid));
		params.add(new BasicNameValuePair("cc", registerNumber.countryCode));
		params.add(new BasicNameValuePair("cn", registerNumber.countryIso));
		params.add(new BasicNameValuePair("pn", registerNumber.preparedNumber));
		params.add(new BasicNameValuePair("code", code));
		return params;
	}

	public static void handleStepOneResponse(final SignUpByNumberHandler signUpByNumberHandler,
			final RegistrationNumber registerNumber, final String responseString) {
		// Replies longer than three characters are read as JSON with login l and password p;
		// anything shorter is a status code. A four-character status such as "4271" therefore
		// fails as JSON and makes the view retry.
		if (responseString.length() > 3) {
			JSONObject result;
			try {
				result = new JSONObject(responseString);
				final String login = result.getString("l");
				final String pass = result.getString("p");
				signUpByNumberHandler.completeLogin(pass, login, registerNumber);
			}
			catch (final JSONException e) {
				AppLogger.log.debug("Registration Activity: error or not a JsonObject " + responseString);

				e.printStackTrace();
				signUpByNumberHandler.view.onRetry();
			}
		}
		else {
			int i = 0;

			try {
				// A short reply that is not a number leaves 0 and ends in onRegistrationCompleted;
				// the "001" fallback parses to 1 and ends in onRetry.
				i = Integer.parseInt(responseString);
				final String errorMessage = "SignUpActivity: step 1 response code " + responseString;
				AppLogger.log.debug(errorMessage);

			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			switch (i) {
				case 1:
					signUpByNumberHandler.view.onRetry();
					break;
				case 421:
					signUpByNumberHandler.view.onCodePending();
					// Only 421, 403, 202, 201, 422 and 414 are saved; startRegistration reads them back
					// for this number.
					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 403:
					signUpByNumberHandler.view.onNumberRejected(registerNumber);
					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 500:
					signUpByNumberHandler.view.onVerificationRequested();
					break;
				case 202:
					signUpByNumberHandler.view.onRegistrationPending();
					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 201:
					signUpByNumberHandler.view.onRegistrationStarted(registerNumber);
					// Starts the state-check chain from the current retry delay and total, so a
					// chain already past the cap queues nothing.
					signUpByNumberHandler.scheduleRetry();

					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 427:
					signUpByNumberHandler.view.onRateLimited(registerNumber);
					break;
				case 422:
					signUpByNumberHandler.view.onNumberBlocked(registerNumber);
					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 436:
					signUpByNumberHandler.view.onNumberBanned();
					break;
				case 414:
					signUpByNumberHandler.view.onNumberInvalid();
					signUpByNumberHandler.view.onRegistrationStarted(registerNumber);

					signUpByNumberHandler.scheduleRetry();
					signUpByNumberHandler.prefsEditor.putString(registerNumber.preparedNumber, responseString);
					signUpByNumberHandler.prefsEditor.commit();
					break;
				case 441:
					signUpByNumberHandler.view.onNumberUnavailable();
					break;
				default:
					signUpByNumberHandler.view.onRegistrationCompleted();
					break;
			}
		}
	}

}
