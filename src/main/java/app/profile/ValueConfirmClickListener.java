/*
 * Confirms the email dialog: it stores the trimmed address through the account's editor, mirrors
 * it in the profile's email view, and closes the dialog.
 */
package app.profile;

import android.view.View;

import unique.packagename.features.profile.MyProfileActivity;

public class ValueConfirmClickListener implements View.OnClickListener {

    public final MyProfileActivity activity;

    public ValueConfirmClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = activity.emailDialog.input.getText().toString().trim();
        // The editor is created lazily from account and kept on the activity, so later
        // confirmations reuse the same handle.
        if (activity.accountHandle == null) {
            activity.accountHandle = activity.account.edit();
        }
        ((SharedProfileEditor) activity.accountHandle).setEmail(email);
        activity.emailView.setText(email);
        activity.emailDialog.dismiss();
    }
}
