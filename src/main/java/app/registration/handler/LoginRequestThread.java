/*
 * Sends the number to the register endpoint with the fixed code "-4" on a worker thread. It passes
 * the reply through the handler's step-one response handling, the same as the normal first sign-up
 * step. initPrefs must have run first, since this uses the handler's udid and its prefs editor.
 */
package app.registration.handler;

import java.util.List;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class LoginRequestThread  extends Thread {
    public final SignUpByNumberHandler handler;
    public final RegistrationNumber number;

    public LoginRequestThread(SignUpByNumberHandler handler, RegistrationNumber number) {
        this.handler = handler;
        this.number = number;
    }

    @Override
    public void run() {
        // Kept when the request throws or returns an empty body; as a step-one reply it parses to
        // 1 and makes the view retry.
        String response = "001";
        List params = handler.buildParams(handler, number, handler.udid, "-4");

        FastPostHttp http = new FastPostHttp();
        String url = VippieApplication.getAppState().buildUrl("/register.ashx");


        try {
            final String responseString = http.execute(params, null, url, null).body;
            if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(responseString)) {
                response = responseString;
            }
        } catch (final Exception e) {
            AppLogger.log.error("Error sending login set one request ", e);
        }
        handler.handleStepOneResponse(handler, number, response);
    }
}
