/*
 * Dialog callback for the activation prompt. Confirming closes the fragment's activity and then
 * dismisses the dialog; dismissing also closes the activity.
 */
package app.registration.login;

import android.content.DialogInterface;

import unique.packagename.registration.id.RegistrationFragment;
import app.dialog.DialogCallback;

public class ActivationDialogListener implements DialogCallback {
	public final RegistrationFragment fragment;
	public final String username;
	public final String password;

	public ActivationDialogListener(RegistrationFragment fragment, String username, String password) {
		this.fragment = fragment;
		this.username = username;
		this.password = password;
	}

	@Override
	public void onConfirm(DialogInterface dialog, Object... par) {
		fragment.closeActivity();
		// The activity is closed before the dialog is dismissed, and onDismiss closes it too, so
		// both paths end the activity.
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		fragment.closeActivity();
	}
}
