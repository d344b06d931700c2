package app.profile;

import android.content.DialogInterface;

import unique.packagename.features.profile.DetailsActivity;

// Click listener for Cancel button
public class CancelDateListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;

    public CancelDateListener(DetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Records the cancel choice, replacing the 999 that was set before the dialog opened.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // same value as the neutral button id
        activity.birthdayPickerMode = -3;
    }
}
