/*
 * Shows the activation screen and wires two handlers. Pressing Send, Done or Go in the code field
 * hides the keyboard and passes the typed text to submitActvationCode. Tapping the help view opens
 * a full-width dialog about operator codes. The handlers share no state, and each reads its views
 * or resources only when it fires.
 */
package unique.packagename.activation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.base.ThemedActivity;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

/**
 * Displays a field to enter the activation code provided by operator or admin of a company
 */
public class ActivationViaOperatorCodeActivity extends ThemedActivity  {

	public static final int DEFAULT_VALUE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);
		
        // Declared final so the anonymous listener can read the field's current text each time an
        // action fires.
        final TextView activationCode = (TextView) findViewById(R.id.activation_code);
        activationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done and Go are treated alike, so whichever action the keyboard shows for
                // the field submits the code.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                		actionId == EditorInfo.IME_ACTION_DONE ||
                		actionId == EditorInfo.IME_ACTION_GO ) {
                	ThemedActivity.hideKeyboard(ActivationViaOperatorCodeActivity.this);
                	submitActvationCode(activationCode.getText().toString());
                	return true;
                }
                // Any other action id is left unhandled, so the text view's default behaviour
                // applies.
                return false;
            }
        });
        
		// Display a popup to give some details about activation code
        findViewById(R.id.activation_help_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity act = ActivationViaOperatorCodeActivity.this;
				
				String applicationName = act.getString(org.webrtc.R.string.app_name);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(act, R.style.DialogTheme);
				// The format receives the application name for both arguments, and the result is
				// parsed as HTML so the hint can carry markup.
				dialog.setMessage(Html.fromHtml(String.format(act.getString(R.string.activation_hint_operation_code),
							applicationName, applicationName)));
				
				Dialog d = dialog.show();
				
				// The dialog window exists only once show() has run, so the full-width layout is
				// set afterwards rather than on the builder.
				d.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		});
    }
	
	private void submitActvationCode(String string) {
		// Nothing is submitted; the result of the emptiness check is unused.
		string.isEmpty();
	}
	
}
