package app.profile;

/* Handle for changing a stored user profile. */
public interface ProfileEditor {
}
