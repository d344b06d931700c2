package app.profile;

/**
 * What the password threads report; ProfileStatusPresenter implements it on MyProfileActivity.
 */
public interface PasswordCallback {
    void showCommunicationError();

    void showUnknownError();

    void hideProgressDialog();

    void restoreProgressDialog();
}
