/*
 * A dialpad backspace key that reuses TextBackspaceButton but turns its feedback hooks into
 * editing: checking whether feedback is enabled blanks the key's text and always reports true, and
 * clearing feedback deletes the last character.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

import app.dialpad.keys.TextBackspaceButton;

public class BackspaceButton extends TextBackspaceButton {

	public BackspaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setSoundPending(boolean pending) {
		soundPending = pending;
	}
	
	@Override
	public void playFeedback() {
		super.playFeedback();
	}
	
	@Override
	public boolean isFeedbackEnabled() {
		textView.setText(null);
		return true;
	}
	
	@Override
	public void clearFeedback() {
	    deleteLastChar();
	}
}
