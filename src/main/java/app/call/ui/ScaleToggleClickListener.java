/*
 * Each click flips the owner's video scaling between aspect fill and aspect fit, sets the
 * full-screen button image to match, and passes the new type to the host.
 */
package app.call.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

import org.webrtc.RendererCommon;

public class ScaleToggleClickListener implements View.OnClickListener{

    public final ActiveCallFragment owner;
    public ScaleToggleClickListener(ActiveCallFragment owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // Any type other than fill, including null, switches to fill.
        if (owner.videoScalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
            owner.operationButtons.fullScreenButton.setBackgroundResource(R.drawable.ic_action_full_screen);
            owner.videoScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        } else {
            owner.operationButtons.fullScreenButton.setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
            owner.videoScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        }
        owner.host.setVideoScalingType(owner.videoScalingType);
    }
}
