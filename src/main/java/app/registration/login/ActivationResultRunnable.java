/*
 * Shows one short toast for the result of an activation request.
 */
package app.registration.login;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import org.apache.http.HttpStatus;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class ActivationResultRunnable implements Runnable {

    private final RegistrationLoginFragment fragment;
    private final String response;

    public ActivationResultRunnable(RegistrationLoginFragment fragment, String response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void run() {

        // Success only when the body is exactly the text of HTTP 200. Example: "200" gives the
        // activated toast; "OK", " 200" or an empty body gives the server-error toast.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(response)
                || !response.equals(String.valueOf(HttpStatus.SC_OK))) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.regstate_server_error),
                    Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(
                    fragment.activity,
                    fragment.getString(R.string.registration_activated_with_link),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
