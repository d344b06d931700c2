/*
 * Sends a new password for a number as parameter "np" on a background thread. A "200" reply posts
 * PasswordSetSuccessRunnable to the UI thread. Any other reply reports an unknown error, and an
 * exception reports a communication error. The progress dialog is restored first and hidden at the
 * end.
 */
package app.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.logging.AppLogger;

/**
 * thread to send password request and handle response
 */
public class NewPasswordThread extends Thread {
    public final PasswordRequester requester;
    public final String number;

    public NewPasswordThread(final PasswordRequester requester, final String number) {
        super();
        this.requester = requester;
        this.number = number;
    }

    @Override
    public void run() {
        ((ProfileStatusPresenter) requester.callback).restoreProgressDialog();
        final ProfileStatusPresenter pr = (ProfileStatusPresenter) requester.callback;
        pr.restoreProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
        try {
            params.add(new BasicNameValuePair("np", number));

            // A null reply body would fall to the unknown error branch, because "200".equals(null)
            // is false.
            String res = requester.sendPasswordRequest(params);

            if ("200".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.activity.runOnUiThread(new PasswordSetSuccessRunnable(ps));
            } else {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.showUnknownError();
            }
        } catch (Exception ex) {
            AppLogger.log.error("DidOfferProvider: error getting numbers array ", ex);
            ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
            ps.showCommunicationError();
        }
        // Every exception is caught above, so this runs after both success and failure.
        pr.hideProgressDialog();
    }
}
