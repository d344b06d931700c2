/*
 * Click handler that builds a password dialog in the given edit mode and passes it the activity's
 * task queue. It stores the dialog in the activity's pendingDialog field, then shows it.
 */
package app.profile;

import android.view.View;

import app.profile.ui.dialog.PasswordDialog;
import unique.packagename.features.profile.MyProfileActivity;

public class OpenEditDialogListener implements View.OnClickListener {
    public final MyProfileActivity activity;
    public final boolean editable;

    public OpenEditDialogListener(MyProfileActivity activity, boolean editable) {
        this.activity = activity;
        this.editable = editable;
    }

    @Override
    public void onClick(View v) {
        activity.pendingDialog = new PasswordDialog(activity, editable, activity.taskQueue);
        activity.pendingDialog.show();
    }
}
