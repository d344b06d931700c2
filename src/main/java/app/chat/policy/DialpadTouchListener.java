/*
 * Switches the dialpad number into edit mode on any touch.
 */
package app.chat.policy;

import android.view.MotionEvent;
import android.view.View;

import unique.packagename.widget.DialpadNumber;

public class DialpadTouchListener implements View.OnTouchListener {

	public final DialpadNumber dialpad;
	
	public DialpadTouchListener(DialpadNumber dialpadNumber) {
		this.dialpad = dialpadNumber;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DialpadNumber.applyEditMode(dialpad, true);
		// Returning false lets the touched view handle the event as usual.
		return false;
	}

}
