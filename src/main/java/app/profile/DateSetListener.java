/*
 * Handles the positive button of the birthday dialog. It sets birthdayPickerMode to -1 and passes
 * the picker's year, zero-based month and day to the activity's onDateSet.
 */
package app.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import unique.packagename.features.profile.DetailsActivity;

// Click listener for Set Date button
public class DateSetListener implements DialogInterface.OnClickListener {
    public final DetailsActivity activity;
    public final DatePickerDialog dialog;

    public DateSetListener(DetailsActivity activity, DatePickerDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // same value as the positive button id
        activity.birthdayPickerMode = -1;
        DatePicker datePicker = dialog.getDatePicker();
        // If the dialog has no picker, only the mode is set and onDateSet is not called.
        if (datePicker != null) {
            activity.onDateSet(dialog.getDatePicker(),
                    datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth());
        }
    }
}
