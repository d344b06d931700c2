/*
 * Runs a password request with no parameters on a background thread and maps the server's text
 * reply to a UI action. Replies "438" and "437" post a password hint runnable with false and true
 * respectively. Any other reply reports an unknown error, and an exception reports a communication
 * error. The progress dialog is restored before the request and hidden after it.
 */
package app.profile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import app.logging.AppLogger;

/**
 * thread to send password request and handle response
 */
public class DidOfferFetchThread extends Thread {
    public final PasswordRequester requester;

    /**
     * client callback provider
     * @param requester password requester
     */
    public DidOfferFetchThread(final PasswordRequester requester) {
        super();
        this.requester = requester;
    }

    @Override
    public void run() {
        // requester.callback must be a ProfileStatusPresenter. This cast is outside the try, so a
        // failing cast ends run before any request is sent.
        final ProfileStatusPresenter pr = (ProfileStatusPresenter)requester.callback;
        pr.restoreProgressDialog();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
        try {
            String res = requester.sendPasswordRequest(null);

            if ("438".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter)requester.callback;
                ps.activity.runOnUiThread(new PasswordHintRunnable(ps,false));
            } else if ("437".equals(res)) {
                ProfileStatusPresenter ps = (ProfileStatusPresenter)requester.callback;
                ps.activity.runOnUiThread(new PasswordHintRunnable(ps,true));
            } else {
                ProfileStatusPresenter ps = (ProfileStatusPresenter)requester.callback;
                ps.showUnknownError();
            }
        } catch (Exception ex) {
            AppLogger.log.error("DidOfferProvider: error getting numbers array ",ex);
            ProfileStatusPresenter ps = (ProfileStatusPresenter)requester.callback;
            ps.showCommunicationError();
        }
        // Reached after every reply and every caught exception, so the dialog is hidden in each of
        // those paths.
        pr.hideProgressDialog();
    }
}
