package app.call.ui;

import android.view.View;

public class SelectedStateClickListener implements View.OnClickListener{
    public final ActiveCallFragment owner;

    public SelectedStateClickListener(ActiveCallFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Puts the selected call on hold, or takes it off, and shows the new state on the button.
        boolean hold = !owner.operationButtons.holdButton.isSelected();
        owner.host.setCallHold(owner.selectedCallId, hold);
        owner.operationButtons.holdButton.setSelected(hold);
    }
}
