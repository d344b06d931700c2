/*
 * On click, moves the cursor past the last character, then forwards the click to the edit text's v
 * listener when one is set.
 */
package pinentry.ui;

import android.view.View;

import com.alimuzaffar.lib.pin.PinEntryEditText;

public class PinEntryClickListener implements View.OnClickListener {

    public final PinEntryEditText editText;

    public PinEntryClickListener(PinEntryEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        editText.setSelection(editText.getText().length());
        if (editText.v != null) {
        	editText.v.onClick(v);
        }
    }
}
