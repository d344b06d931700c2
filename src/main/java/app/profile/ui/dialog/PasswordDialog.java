/*
 * Builds the password dialog used both to set a first password and to change an existing one;
 * showCurrentPasswordField chooses the mode. The constructor inflates the layout, binds the three
 * layout and field pairs, attaches the OK listener for the chosen mode, and adds a length watcher
 * to each field. Those listeners reach back into the public fields, and the static helpers serve
 * both OK listeners.
 */
package app.profile.ui.dialog;

import android.view.View;
import android.widget.EditText;

import com.cloudphone.xwebphone.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import app.dialog2.ActionDialog;
import app.profile.PasswordRequester;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class PasswordDialog extends ActionDialog {

    public AppCompatActivity activity;
    public PasswordRequester repository;

    public TextInputLayout passwordLayout;
    public EditText passwordInput;

    public TextInputLayout confirmLayout;
    public EditText confirmInput;

    public TextInputLayout oldPasswordLayout;
    public EditText oldPasswordInput;

    /**
     * Caches the formatted password-requirement message; it is filled lazily by
     * getPasswordRequirementMessage.
     */
    public String currentError;

    public PasswordDialog(AppCompatActivity activity, boolean showCurrentPasswordField, PasswordRequester repository) {
        super(activity);
        this.activity = activity;
        this.repository = repository;

        View view = inflateInto(R.layout.password_dialog);

        passwordLayout = (TextInputLayout) view.findViewById(R.id.tilPassword);
        passwordInput = (EditText) view.findViewById(R.id.password);

        confirmLayout = (TextInputLayout) view.findViewById(R.id.tilConfirmPassword);
        confirmInput = (EditText) view.findViewById(R.id.confirm_password);

        oldPasswordLayout = (TextInputLayout) view.findViewById(R.id.tilOldPassword);
        oldPasswordInput = (EditText) view.findViewById(R.id.old_password);

        // Only change mode reveals the old-password field. Set mode leaves that field as the
        // layout defines it and validates through SetPasswordClickListener, which never reads it.
        if (showCurrentPasswordField) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new ChangePasswordClickListener(this));
            setTitleRes(R.string.change_password);
        } else {
            okButton.setOnClickListener(new SetPasswordClickListener(this));
            setTitleRes(R.string.set_password);
        }

        setActionsVisible(true);

        // Watchers are attached in both modes, so each field reports its length as the user types.
        passwordLayout.getEditText().addTextChangedListener(new PasswordLengthWatcher(this));
        confirmLayout.getEditText().addTextChangedListener(new ConfirmPasswordLengthWatcher(this));
        oldPasswordLayout.getEditText().addTextChangedListener(new OldPasswordLengthWatcher(this));
    }

    public static String getPasswordRequirementMessage(PasswordDialog dialog) {
        // The message is formatted with the minimum of 6 on the first call and reused after that,
        // so it is built only when a submit first fails the length check.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(dialog.currentError)) {
            dialog.currentError = String.format(
                dialog.activity.getString(R.string.dialog_hint_pass_requirement2),
                6
            );
        }

        return dialog.currentError;
    }

    public static boolean doPasswordsMatch(PasswordDialog dialog, String pass, String confirm) {
        // An empty new password never counts as a match, even when the confirmation is empty too;
        // otherwise the comparison is exact and case-sensitive.
        return !MyFirebaseMessagingService.MessagingUtils.isEmptyString(pass) && pass.equals(confirm);
    }
}
