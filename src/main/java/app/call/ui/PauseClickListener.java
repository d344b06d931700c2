/*
 * A click only switches the camera through the owning fragment's host; nothing is paused.
 */
package app.call.ui;

import android.view.View;

public class PauseClickListener implements View.OnClickListener {
    public final ActiveCallFragment owner;

    public PauseClickListener(ActiveCallFragment owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.host.switchCamera();
    }
}
