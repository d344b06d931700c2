package app.profile;

import android.content.DialogInterface;

import unique.packagename.features.profile.DetailsActivity;

// Click listener for Delete Date button
public class DeleteDateListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;

    public DeleteDateListener(DetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Records the delete choice, replacing the 999 that was set before the dialog opened.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // same value as the negative button id
        activity.birthdayPickerMode = -2;
    }
}
