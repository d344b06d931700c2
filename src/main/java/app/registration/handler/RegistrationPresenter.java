/*
 * Holds the verification view that the login and registration threads report to. It also supplies
 * their fallback reply code and the callback that forwards fetched profile data to that view.
 */
package app.registration.handler;

import android.content.Context;

import app.profile.ProfileManager;
import app.profile.UserProfile;

import unique.packagename.registration.signup.data.RegistrationNumber;

public class RegistrationPresenter {

    public VerificationView view;



    public RegistrationPresenter(Context context, VerificationView view) {
        this.view = view;

    }

    // Response code used when the server gives no usable answer
    public static String defaultResponseCode(RegistrationPresenter presenter) {
        // "001" parses to 1, which both threads map to onRetry, and at three characters it stays
        // in the login thread's numeric branch.
        return new String("001");
    }

    public class CredentialsCallback implements ProfileManager.ProfileCallback {
        public final String username;
        public final String password;
        public RegistrationNumber number;

        public CredentialsCallback(String username, String password, RegistrationNumber number) {
            this.username = username;
            this.password = password;
            this.number = number;
        }

        @Override
        public void onSuccess(UserProfile profile) {
            // As an inner class it reaches the outer presenter's current view, pairing the stored
            // credentials with the phone from the fetched profile.
            view.onLoginDetails(username, password, profile.getPhone(), number);
        }

        @Override
        public void onFailure() {

        }
    }
}
