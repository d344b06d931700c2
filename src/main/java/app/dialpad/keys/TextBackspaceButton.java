package app.dialpad.keys;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.widget.Button;

/**
 * Lets you operate directly with text view that is bound to button using
 * pasting and backspace events.
 */
public class TextBackspaceButton extends Button {

	/**
	 * Text view whare from we can backspace when long press is being hold
	 * and paste to dial if digit or [*, #] is clicked.
	 */
	public TextView textView;

	public TextBackspaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Removes the final character of textView and does nothing when the text is empty. textView
	 * must be set, so this must not run after detach.
	 */
	public void deleteLastChar() {
		String text = textView.getText().toString();
		if (text.length() == 0)
			return;
		text = text.substring(0, text.length() - 1);
		// When the only character is removed, the text is set to null rather than to a
		// one-character-shorter string.
		if (text.length() <= 0) {
			textView.setText(null);
		} else {
			textView.setText(text);
		}
	}

	/*********************************************************************************
	 * PROPERTY ACCESSORS
	 ********************************************************************************/

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/*********************************************************************************
	 * LIFECYCLE
	 ********************************************************************************/

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Dropped on detach, so later calls to deleteLastChar or to the MultiTapButton cycle have
		// no view to work on.
		textView = null;
	}
}
