/*
 * Click handler for the dialpad's delete key. It only forwards the press to the dialpad's listener
 * as a cleared event and does nothing when no listener is set.
 */
package app.dialpad.actions;

import android.view.View;

import unique.packagename.dialer.widget.Dialpad;

public class DeleteClickListener implements View.OnClickListener {

    public final Dialpad dialpad;

    public DeleteClickListener(Dialpad dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onClick(View v) {

        if (dialpad.listener != null) {
            dialpad.listener.onDialpadCleared();
        }
    }
}
