package app.call.ui;

import android.view.View;

public class SelectedStateClickListener implements View.OnClickListener{
    public final ActiveCallFragment owner;

    public SelectedStateClickListener(ActiveCallFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only copies the host's hold state onto the button; nothing is toggled here.
        owner.operationButtons.holdButton.setSelected(owner.host.isOnHold());
    }
}
