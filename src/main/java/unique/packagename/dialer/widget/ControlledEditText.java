/*
 * An edit text that reports when Back is pressed while it has input focus, by seeing the key
 * before the input method does and notifying one optional KeyboardHiddenListener. The listener is
 * dropped on detach, so it has to be set again if the view is attached again.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ControlledEditText extends AppCompatEditText {
	public static interface KeyboardHiddenListener {
		public void onKeyboardHidden(ControlledEditText editText);
	}
	
	private KeyboardHiddenListener mListener;
	
	public ControlledEditText(Context context) {
		super(context);
	}

	public ControlledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlledEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	private void notifyKeyboardHidden() {
		if (mListener != null) {
			mListener.onKeyboardHidden(this);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Cleared before super so no callback reaches a listener after the view has left the
		// window.
		mListener = null;
		super.onDetachedFromWindow();
	}



    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back arrives as a down and an up event; only the up notifies, so one press gives one
        // callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                notifyKeyboardHidden();
            }
            // Returning false lets the input method still handle Back and hide the keyboard.
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

	public void setListener(KeyboardHiddenListener listener) {
		mListener = listener;
	}
	
}
