/*
 * On long click, moves the cursor past the last character and returns true, consuming the event so
 * no default long-press handling follows.
 */
package pinentry.ui;

import android.view.View;

import com.alimuzaffar.lib.pin.PinEntryEditText;

public class PinEntryLongClickListener implements View.OnLongClickListener {

    public final PinEntryEditText editText;

    public PinEntryLongClickListener(PinEntryEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onLongClick(View v) {
        editText.setSelection(editText.getText().length());

        return true;
    }
}
