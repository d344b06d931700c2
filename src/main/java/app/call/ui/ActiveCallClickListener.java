/*
 * Click handler for an ActiveCallFragment: with more than one tracked call it asks the host to
 * open the call list, otherwise to dial a new call.
 */
package app.call.ui;

import android.view.View;

public class ActiveCallClickListener implements View.OnClickListener {
    public final ActiveCallFragment controller;

    public ActiveCallClickListener(ActiveCallFragment activeCallFragment) {
        controller = activeCallFragment;
    }

    @Override
    public void onClick(View view) {
        if (controller.calls.size() > 1) {
            controller.host.openCallList();
        } else {
            controller.host.dialNew();
        }
    }
}
