/*
 * Toggles microphone mute through the owning fragment's host and updates the mic button.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

public class MicMuteClickListener implements View.OnClickListener{

    public final ActiveCallFragment owner;
    public final ISipCall call;

    public MicMuteClickListener(ActiveCallFragment activeCallFragment, ISipCall call){
        owner = activeCallFragment;
        this.call = call;
    }
    @Override
    public void onClick(View v) {
        owner.host.setMicrophoneMute(!owner.host.isMuted());
        // With no call the button shows selected whatever the mute state; otherwise it mirrors the
        // state after the toggle.
        boolean selected = call != null ? owner.host.isMuted() : true;
        owner.operationButtons.micButton.setSelected(selected);
    }
}
