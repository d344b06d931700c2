/*
 * Click handler that asks host to toggle the speaker; updateUi reads host.isSpeakerOn to set the
 * button's selected state.
 */
package app.call.ui;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final ActiveCallFragment fragment;

    public ToggleClickListener(ActiveCallFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.host.toggleSpeaker();
    }
}
