package app.dialog2;

import android.view.View;

/**
 The CloseDialogListener can be bound to the close button or the cancel action of the dialog.
 */
public class CloseDialogListener implements View.OnClickListener {

    public final ActionDialog dialog;

    public CloseDialogListener(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Skips the dismiss when the dialog is hidden or its activity is finishing, so a late tap
        // does nothing.
        boolean isShowingDialog = dialog.isShowing() && !dialog.activity.isFinishing();
        if( isShowingDialog )
            dialog.dismiss();
    }
}
