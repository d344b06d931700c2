/*
 * Builds the dialog for entering an email address. It sets its title, inflates its layout,
 * pre-fills the input from the given subtitle view's current text, and attaches
 * EmailInputValidator so the OK button follows whether the text is a valid address.
 */
package app.profile.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import app.dialog2.ActionDialog;

public class SetEmailDialog extends ActionDialog {

	public EditText input;
	public TextInputLayout inputLayout;
	public TextView subtitle;

	public AppCompatActivity activity;

	public SetEmailDialog(AppCompatActivity activity, TextView subtitle) {
		super(activity);
		this.activity = activity;
		// subtitle comes from the caller and is only read here to pre-fill the input.
		this.subtitle = subtitle;

		setTitleRes(R.string.my_profile_set_email_address);

		View view = inflateInto(R.layout.set_email_dialog);

		input = (EditText) view.findViewById(R.id.value_et);
		inputLayout = (TextInputLayout) view.findViewById(R.id.value_til);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.set_vippie_id_progress_bar);
		TextView subtitleTv = (TextView) view.findViewById(R.id.dialog_subtitle);

		// The pre-fill happens before the watcher is attached, so this initial text does not
		// trigger validation.
		input.setText(this.subtitle.getText().toString());

		this.input.addTextChangedListener(new EmailInputValidator(this, this.activity));

		setActionsVisible(true);
	}
}
