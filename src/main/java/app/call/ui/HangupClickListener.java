/*
 * Click handler that asks the fragment's host to hang up all calls, whichever call is selected.
 */
package app.call.ui;

import android.view.View;

public class HangupClickListener implements View.OnClickListener {
    public final ActiveCallFragment controller;

    public HangupClickListener(ActiveCallFragment activeCallFragment) {
        this.controller = activeCallFragment;
    }

    @Override
    public void onClick(View view) {
        controller.host.hangUpAll();
    }
}
