/*
 * Click handler that opens the dialpad on the active call fragment by calling its toggle with
 * true.
 */
package app.call.ui;

import android.view.View;

public class FragmentClickListener implements View.OnClickListener {
    public final ActiveCallFragment owner;

    public FragmentClickListener(ActiveCallFragment activeCallFragment) {
        this.owner = activeCallFragment;
    }

    @Override
    public void onClick(View v) {
        ActiveCallFragment.toggleDialpad(this.owner, true);
    }
}
