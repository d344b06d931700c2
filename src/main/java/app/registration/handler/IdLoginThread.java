/*
 * Logs in an existing user with a username and password against the server's authorize endpoint,
 * on a background thread, and reports the outcome to the presenter's view. run() posts the
 * credentials. If the body is empty or the request throws, it uses the presenter's default code
 * instead. It then splits on reply length: longer bodies are parsed as JSON holding a login and
 * password, shorter ones as a numeric status code mapped to a view callback. A JSON reply with
 * both values non-empty is handed to ProfileManager, whose CredentialsCallback later forwards the
 * credentials to the view. Both branches end with showVoiceCallPrompt.
 */
package app.registration.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import app.profile.ProfileManager;
import app.util.StringHelpers;
import app.util3.ApiUrl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class IdLoginThread extends Thread {

    public final RegistrationPresenter presenter;
    public final String username;
    public final String password;
    public final Context context;
    /**
     * Passed on to the credentials callback, so the view gets back the country chosen on the login
     * screen.
     */
    public final RegistrationNumber number;

    public IdLoginThread(RegistrationPresenter presenter, String username, String password, Context context, RegistrationNumber number) {
        this.presenter = presenter;
        this.username = username;
        this.password = password;
        this.context = context;
        this.number = number;
    }

    @Override
    public void run() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("un", username));
        nameValuePairs.add(new BasicNameValuePair("up", password));

        String logString = "SignUpByNumberHandler: id login";
        AppLogger.log.debug(logString);

        String response;

        // onStart is signalled before the request, so the view sees it even when the request later
        // fails.
        this.presenter.view.onStart();
        FastPostHttp http = new FastPostHttp();
        try {
            ApiUrl appState = VippieApplication.getAppState();
            response = http.execute(nameValuePairs,
                    null, appState.buildUrl("/authorize.ashx"), null).body;
            // An empty body is handled like a failed request, so both paths end with the same
            // fallback code.
            if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(response)) {
                response = RegistrationPresenter.defaultResponseCode(this.presenter);
            }

        } catch (Exception e) {
            AppLogger.log.error("Error sending login by id request ", e);
            response = RegistrationPresenter.defaultResponseCode(this.presenter);
        }

        // The length test separates the two reply shapes. The fallback "001" has exactly three
        // characters, so it always goes to the numeric branch, parses to 1 and triggers onRetry.
        if (response.length() > 3) {
            try {
                JSONObject jo = new JSONObject(response);
                String login = jo.getString("l");
                String receivedPassword = jo.getString("p");
                // A missing "l" or "p" key throws JSONException before this check, so only keys
                // that are present with empty values disable the voice call.
                if ("".equals(login) || "".equals(receivedPassword)) {
                    presenter.view.onVoiceCallDisabled();
                } else {
                    ProfileManager.fetchProfileWithCredentials(
                            context,
                            login,
                            receivedPassword,
                            presenter.new CredentialsCallback(login, receivedPassword, number),
                            true);
                }
            } catch (JSONException exception) {
                String msg = StringHelpers.concatTwoStrings("Registration Activity login id: error or not a JsonObject ", response);
                AppLogger.log.warn(msg, exception);
            }
            // Runs after both the parsed path and the JSONException path, so a malformed reply
            // still ends with the prompt, with no other view callback.
            presenter.view.showVoiceCallPrompt();

        } else {
            // Stays 0 when the reply is not a number; for example "ok" falls to the default case
            // and reports completion.
            int code = 0;

            try {
                code = Integer.parseInt(response);
                String msgToLog = "RegistrationActivityId: register response code " + response;
                AppLogger.log.debug(msgToLog);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            switch (code) {
                default:
                    presenter.view.onRegistrationCompleted();
                    break;

                // response code 400 or 406
                case 400:
                case 406:
                    presenter.view.onVoiceCallDisabled();
                    break;


                // response code 445
                case 445:
                    presenter.view.onVoiceCallComplete();
                    break;

                // response code 451
                case 451:
                    presenter.view.onVoiceCallStarted();
                    break;

                // response code 1
                case 1:
                    presenter.view.onRetry();
                    break;
            }
            presenter.view.showVoiceCallPrompt();
        }
    }
}
