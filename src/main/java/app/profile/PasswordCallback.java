package app.profile;

/**
 * Has no methods; callers cast it to ProfileStatusPresenter before use.
 */
public interface PasswordCallback {
}
