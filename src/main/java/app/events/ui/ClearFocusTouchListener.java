/*
 * Closes the message composer when the user touches elsewhere on the messages screen, and
 * dismisses the fragment's extra panel on every touch.
 */
package app.events.ui;

import android.view.MotionEvent;
import android.view.View;

public class ClearFocusTouchListener implements View.OnTouchListener {
    public final BaseMessagesFragment owner;

    public ClearFocusTouchListener(BaseMessagesFragment baseMessagesFragment) {
        owner = baseMessagesFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-down acts here, and only while the input is focused; the MOVE and UP
        // events of the same gesture skip this block.
        if (owner.messageInput.hasFocus() && event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.messageInput.clearFocus();
            owner.hideKeyboard();
            owner.focusComposer(false);
            owner.setEmotPickerVisible(false, false);
            owner.onFocusStateChanged();
        }
        owner.dismissExtraFragment();
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
