/*
 * Opens a date picker for the profile birthday, starting at the stored birthday or at today when
 * none is usable. Its three buttons are wired to listeners that record in the activity's
 * birthdayPickerMode which button closed it.
 */
package app.profile;

import android.app.DatePickerDialog;
import android.view.View;

import com.cloudphone.xwebphone.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.util3.DateTimeUtils;

import unique.packagename.features.profile.DetailsActivity;
import unique.packagename.features.profile.UserProfileOld;

// Click listener for birthday picker
public class BirthdayPickerClickListener implements View.OnClickListener {
    public final DetailsActivity activity;

    public BirthdayPickerClickListener(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();

        int startYear = 0;
        int startMonth = 0;
        int startDay = 0;
        boolean bd = false;
        Date currentBirthday = activity.myProfile.getBirthday();
        if (currentBirthday != null) {
            try {
                // 1900-01-01 serves as a placeholder for no birthday; a match sets bd so the start
                // date falls through to today. A parse failure leaves bd false.
                bd = DateTimeUtils.isSameDay(currentBirthday, UserProfileOld.parseBirthday("1900-01-01"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!bd) {
                // Date.getYear counts from 1900 and getMonth is zero-based, as DatePickerDialog
                // expects. For example, a stored 1985-03-07 gives 85+1900=1985, month 2, day 7.
                startYear = currentBirthday.getYear() + 1900;
                startMonth = currentBirthday.getMonth();
                startDay = currentBirthday.getDate();
            }
        }
        // A zero year means there was no birthday or only the placeholder, so the picker opens on
        // today's date.
        if (startYear == 0) {
            final Calendar today = Calendar.getInstance();
            startYear = today.get(Calendar.YEAR);
            startMonth = today.get(Calendar.MONTH);
            startDay = today.get(Calendar.DAY_OF_MONTH);
        }
        // reset until one of the dialog buttons is pressed
        activity.birthdayPickerMode = 999;
        // The activity acts both as the dialog's context and as its OnDateSetListener.
        DatePickerDialog dialog = new DatePickerDialog(activity, activity, startYear, startMonth, startDay);

        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, activity.getText(R.string.date_delete), new DeleteDateListener(activity));
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, activity.getText(R.string.date_set), new DateSetListener(activity, dialog));
        dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, activity.getText(R.string.date_cancel), new CancelDateListener(activity));

        dialog.show();
    }
}
