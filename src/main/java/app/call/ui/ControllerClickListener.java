/*
 * Click handler that asks the fragment's host to hang up only the call whose id is the fragment's
 * selectedCallId.
 */
package app.call.ui;

import android.view.View;

public class ControllerClickListener implements View.OnClickListener {
    public final ActiveCallFragment controller;

    public ControllerClickListener(ActiveCallFragment activeCallFragment) {
        this.controller = activeCallFragment;
    }

    @Override
    public void onClick(View view) {
        controller.host.hangUp(controller.selectedCallId);
    }
}
