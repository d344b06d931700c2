/*
 * EditText that drops focus when Back is pressed and can send its error text to a separate
 * TextView instead of the built-in popup.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class DefocusableEditText extends MainEditText {
	
	public TextView errorTextView;
	
	public DefocusableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme runs before the keyboard takes the key, so focus clears even while the
		// keyboard is open, and the event is still passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			super.clearFocus();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void setError(final CharSequence error) {
		// With an external view set, the error goes there and the popup is skipped, and a null
		// error clears that view's text.
		if (errorTextView != null) {
			errorTextView.setText(error);
			return;		
		}
		
		super.setError(error);
	}
	
	public void setErrorTextView(TextView errorTextView){
		this.errorTextView = errorTextView;
	}
}
