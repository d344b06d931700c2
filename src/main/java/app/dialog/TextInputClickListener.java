package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Holds on to a reference of an EditText.
 * Sends its text value to the callback when clicked.
 */
public final class TextInputClickListener implements DialogInterface.OnClickListener {
	public final DialogCallback callback;
	public final EditText       inputField;

	public TextInputClickListener(final DialogCallback callback, final EditText inputField) {
		this.callback = callback;
		this.inputField = inputField;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The field is read when the button is clicked, so the value holds whatever text was typed
		// by then.
		callback.onConfirm(dialog, inputField.getText().toString());
	}
}
