/*
 * Sends a new account registration to the server's register endpoint on a background thread and
 * maps the numeric reply to a view callback. run() posts the OS marker, username, password, the
 * displayName value as the email field, and a fixed code of -3. On an empty body or any exception
 * it falls back to the presenter's default code, then parses the reply as an integer. Every
 * outcome, including unknown codes, ends with showVoiceCallPrompt.
 */
package app.registration.handler;

import java.util.ArrayList;
import java.util.List;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import app.util3.ApiUrl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class IdRegistrationThread extends Thread {

    public final RegistrationPresenter presenter;
    public final RegistrationParameters parameters;
    public final RegistrationNumber number;

    public IdRegistrationThread(RegistrationPresenter presenter, RegistrationParameters parameters, RegistrationNumber number) {
        this.presenter = presenter;
        this.parameters = parameters;
        this.number = number;
    }

    @Override
    public void run() {
        String response;
        RegistrationParameters params = this.parameters;

        String username =  params.username;
        String password = params.password;
        // The value sent under "em" comes from displayName, the same field the sign-up form's
        // email checks validate.
        String email = params.displayName;


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("os", "and"));
        nameValuePairs.add(new BasicNameValuePair("un", username));
        nameValuePairs.add(new BasicNameValuePair("up", password));
        nameValuePairs.add(new BasicNameValuePair("em", email));
        nameValuePairs.add(new BasicNameValuePair("code", "-3"));



        String logString = "SignUpByNumberHandler: id registration";
        AppLogger.log.debug(logString);

        this.presenter.view.onStart();

        FastPostHttp http = new FastPostHttp();
        try {


            ApiUrl appState = VippieApplication.getAppState();
            response = http.execute(nameValuePairs,
                    null, appState.buildUrl("/register.ashx"), null).body;
            if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(response)) {
                response = RegistrationPresenter.defaultResponseCode(this.presenter);
            }

        } catch (Exception e) {
            AppLogger.log.error("Error sending registration by id request ", e);
            response = RegistrationPresenter.defaultResponseCode(this.presenter);
        }

        // Stays 0 when the reply is not an integer, so any non-numeric body is reported as a
        // completed registration through the default case.
        int code = 0;
        try {
            code = Integer.parseInt(response);
            String msgToLog = "RegistrationActivityId: register response code " + response;
            AppLogger.log.debug(msgToLog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback "001" parses to 1, so a failed or empty request always ends in onRetry.
        // Codes 201 and 408 to 410 hand the parameters, or one of their fields, to the view.
        switch (code) {

            default:
                presenter.view.onRegistrationCompleted();
                break;

            // response code 201
            case 201:
                presenter.view.onRegistrationParameters(params, number);
                break;

            // response code 408
            case 408:
                presenter.view.onVoiceCallRejected(params.username);
                break;

            // response code 409
            case 409:
                presenter.view.onVoiceCodeSent(params.displayName);
                break;

            // response code 410
            case 410:
                presenter.view.showVoiceCallError(params.displayName);
                break;

            // response code 1
            case 1:
                presenter.view.onRetry();
                break;

            }
        presenter.view.showVoiceCallPrompt();
    }
}
