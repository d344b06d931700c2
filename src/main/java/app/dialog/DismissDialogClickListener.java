/*
 * Closes the given WelcomeRationaleDialog on click, the only way out of that non-cancelable
 * dialog.
 */
package app.dialog;

import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final WelcomeRationaleDialog dialog;

    public DismissDialogClickListener(WelcomeRationaleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
