package app.call.ui;

import android.Manifest;
import android.view.View;
import app.device.CommonUtils;

public class CameraToggleClickListener implements View.OnClickListener{

    public final ActiveCallFragment owner;

    public CameraToggleClickListener(ActiveCallFragment owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // The button's selection stands for "camera enabled", so a click asks for the opposite.
        boolean enabled = !owner.operationButtons.videoToggleButton.isSelected();
        String[] required = {Manifest.permission.CAMERA};
        // When the check fails, neither the camera nor the button changes; requestPermissions gets
        // the activity, a message, code 99 and the permission array.
        if (CommonUtils.hasPermissions(owner.getContext(), required)) {
            owner.host.setCameraEnabled(enabled);
            owner.operationButtons.videoToggleButton.setSelected(enabled);
        } else {
            CommonUtils.requestPermissions(owner.getActivity(), "We required Camera permission.", 99, required);
        }
    }
}
