/*
 * Runs the first sign-up step on a worker thread. It posts the number, device id and entered code,
 * hands the reply to the handler's step-one response handling, and then closes the dialog if one
 * was given. When isUpdate is set, the request goes through the authenticated client to the
 * phone-change endpoint instead of the register endpoint.
 */
package app.registration.handler;

import android.app.Dialog;

import java.util.List;

import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class SignUpStepOneThread extends Thread  {

    public final SignUpByNumberHandler handler;
    public final RegistrationNumber number;
    public final String code;
    public final boolean isUpdate;
    public final androidx.appcompat.app.AlertDialog dialog;

    public SignUpStepOneThread(SignUpByNumberHandler handler, RegistrationNumber number, String code, boolean isUpdate, androidx.appcompat.app.AlertDialog dialog) {
        this.handler = handler;
        this.number = number;
        this.code = code;
        this.isUpdate = isUpdate;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Used when the request throws or the body is empty; it parses to 1, so the view is told
        // to retry.
        String response = "001";
        List params = handler.buildParams(handler, number, handler.udid, code);
        AppLogger.log.debug("SignUpByNumberHandler: step 1" + params.toString());

        FastPostHttp http;
        String url;
        if (isUpdate) {
            http = new AuthFastPostHttp();
            url = VippieApplication.getAppState().buildUrl("/spn.ashx");
        } else {
            http = new FastPostHttp();
            url = VippieApplication.getAppState().buildUrl("/register.ashx");
        }


        try {
            final String responseString = http.execute(params, null, url, null).body;
            if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(responseString))
                response = responseString;
        } catch (final Exception e) {
            AppLogger.log.error("Error sending registration set one request ", e);
        }
        // The dialog is closed only after the reply has been handled, and it is dismissed from
        // this worker thread.
        handler.handleStepOneResponse(handler, number, response);
        //dismiss dialog
        if (dialog != null)
            ((Dialog) dialog).dismiss();

    }
}
