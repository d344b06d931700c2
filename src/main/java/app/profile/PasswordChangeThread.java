/*
 * Sends the old and new passwords as "op" and "np" on a background thread and turns the reply code
 * into a UI message. "200" means changed, "440" a wrong old password, and "439" a new password
 * equal to the old one. Other replies report an unknown error and exceptions a communication
 * error. The progress dialog is restored before the request and hidden after it.
 */
package app.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.logging.AppLogger;

/**
 * thread to send password request and handle response
 */
public class PasswordChangeThread extends Thread {
    public final PasswordRequester requester;
    public final String oldPassword;
    public final String newPassword;

    public PasswordChangeThread(
            final PasswordRequester requester,
            final String oldPassword,
            final String newPassword) {
        super();
        this.requester = requester;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        // requester.callback must be a ProfileStatusPresenter. The cast is outside the try, so a
        // failing cast ends run before any request is sent.
        final ProfileStatusPresenter presenter = (ProfileStatusPresenter) requester.callback;
        presenter.restoreProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(2);
        try {
            params.add(new BasicNameValuePair("op", oldPassword));
            params.add(new BasicNameValuePair("np", newPassword));

            String res = requester.sendPasswordRequest(params);

            // Outcome runnables go through runOnUiThread because this runs off the main thread.
            // showUnknownError and showCommunicationError are called directly from this thread.
            if ("200".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.activity.runOnUiThread(new PasswordChangedRunnable(ps));
            } else if ("440".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.activity.runOnUiThread(new WrongOldPasswordRunnable(ps));
            } else if ("439".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.activity.runOnUiThread(new PasswordEqualsErrorRunnable(ps));
            } else {
                ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
                ps.showUnknownError();
            }
        } catch (Exception ex) {
            AppLogger.log.error("DidOfferProvider: error getting numbers array ", ex);
            ProfileStatusPresenter ps = (ProfileStatusPresenter) requester.callback;
            ps.showCommunicationError();
        }
        // Every exception is caught above, so the dialog is hidden after both success and failure.
        presenter.hideProgressDialog();
    }
}
