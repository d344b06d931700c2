/*
 * Background thread that sends an activation code from a link to the server and passes the reply
 * back to the UI. It posts the code as the "ac" form field to the app's "/aa.ashx" URL through
 * FastPostHttp. It then wraps the response body in ActivationResultRunnable and hands it to the
 * fragment's presenter through postIfAttached. RegistrationLoginFragment.onResume starts it when
 * the launching intent carries link data.
 */
package app.registration.login;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.http.FastPostHttp;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;

public class ActivationRequestThread extends Thread {

    private final RegistrationLoginFragment fragment;
    private final String code;

    public ActivationRequestThread(RegistrationLoginFragment fragment, String code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        // Stays null when the request throws, and the null is passed on to
        // ActivationResultRunnable.
        String response = null;

        List<NameValuePair> param = new ArrayList<>(2);

        param.add(new BasicNameValuePair("ac", code));

        FastPostHttp sender = new FastPostHttp();
        try {
            FastPostHttp.FullResponse res = sender.execute(param, null,
                    VippieApplication.getAppState().buildUrl("/aa.ashx"), null);
            response = res.body;
        } catch (Exception e) {
            AppLogger.log.error("Error during activating account ", e);
        }
        Runnable runnable = new ActivationResultRunnable(fragment, response);
        // Posted through the presenter because the toast in ActivationResultRunnable must not be
        // shown from this worker thread.
        fragment.presenter.postIfAttached(runnable, "handleSearchResponse");
        String logData = "Response: " + response;
        AppLogger.log.debug(logData);
    }
}
