/*
 * Profile details screen that lets the user view and edit first name, last name, sex, birthday,
 * country and city. onCreate loads the current profile from ProfileManager, fills the fields while
 * hiding the "NULL" marker, and preselects the country from the profile or the SIM. Edits collect
 * in one ProfileEditor created lazily by getProfileEditor(). A birthday is committed as soon as it
 * is picked, while the text fields are compared and written in finish(), which uploads only if an
 * editor was created. Without a profile, the spinner is hidden, a toast is shown and finish()
 * returns RESULT_CANCELED.
 */
package unique.packagename.features.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.profile.DetailsSpinnerListener;
import app.profile.UserProfile;
import app.profile.SharedProfileEditor;
import app.profile.ProfileManager;
import app.profile.ProfileEditor;
import app.profile.DidSpinnerAdapter;
import app.profile.SexChooserClickListener;
import app.profile.BirthdayPickerClickListener;
import app.base.BaseActivity;
import app.util3.DateTimeUtils;
import app.logging.AppLogger;

public class DetailsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    public final static int DEFAULT_VALUE = 0;
    public Context context;
    public EditText firstNameField, lastNameField, cityField;

    public TextView sexView;
    public TextView birthdayView;

    public PopupWindow popupWindow;
    public Spinner countrySpinner;
    public DidSpinnerAdapter countryAdapter;

    /**
     * Index into countryAdapter that finish() reads to get the chosen country ISO code.
     */
    public int selectedCountryIndex = 0;

    /**
     * onDateSet acts only on -1 (pick a date) or -2 (clear). The initial 999 matches neither, so a
     * date set in that mode is ignored.
     */
    public int birthdayPickerMode = 999;

    public UserProfile myProfile;
    public ProfileEditor profileEditor;



    /**
     * Requires myProfile to be non-null. Because the editor is created only on first use, a null
     * profileEditor in finish() means nothing was edited, and the upload is skipped.
     */
    public final ProfileEditor getProfileEditor() {
        if (profileEditor == null) {
            profileEditor = myProfile.edit();
        }
        return profileEditor;
    }

    /**
     * Stores the birthday as epoch milliseconds in text form and commits at once through
     * profileEditor, so finish() uploads it. If parsing fails, nothing is stored.
     */
    public final void saveBirthday(String birthday) {
        try {
            Date d = UserProfileOld.parseBirthday(birthday);
            SharedProfileEditor pe = (SharedProfileEditor) getProfileEditor();
            pe.editor.putString(MyProfileEntry.BIRTHDAY.name(), Long.toString(d.getTime()));
            pe.editor.commit();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the formatted birthday, or a blank when there is none, when it equals the 1900-01-01
     * clear marker, or when formatting throws. Example: after the -2 picker mode stores
     * 1900-01-01, isSameDay is true and the view is blanked.
     */
    public final void updateBirthdayView() {
        if (myProfile != null) {
            boolean hasBirthday = false;
            Date birthday = myProfile.getBirthday();
            if (birthday != null) {
                try {
                    // 1900-01-01 stands for a cleared birthday
                    boolean isDefault;
                    try {
                        isDefault = DateTimeUtils.isSameDay(birthday, UserProfileOld.parseBirthday("1900-01-01"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        isDefault = false;
                    }
                    if (!isDefault) {
                        String birthdayFormat = myProfile.getFormattedBirthday(context);
                        birthdayView.setText(birthdayFormat);
                        hasBirthday = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!hasBirthday) {
                birthdayView.setText("");
            }
        }
    }

    /**
     * Only "f" and "m" set a label; any other value leaves sexView's text unchanged.
     */
    public final void updateSexView() {
        if (myProfile != null) {
            String sex = myProfile.getSex();
            if (sex.equals("f"))
                sexView.setText(getString(R.string.profile_sex_female));
            else if (sex.equals("m"))
                sexView.setText(getString(R.string.profile_sex_male));
        }
    }

    /**
     * The fields show a stored "NULL" marker as blank, so a blank field over "NULL" is no edit.
     */
    public static boolean isEdited(String shown, String stored) {
        // Examples: shown "" with stored "NULL" gives false; shown "Ann" with stored "NULL" gives
        // true; shown "" with stored "Bob" gives true, so clearing a field counts as an edit.
        return !shown.equals(stored) && !(shown.isEmpty() && "NULL".equals(stored));
    }

    @Override
    public void finish() {
        // Each changed value is put on the shared editor, and the upload at the end sends them
        // together.
        if (myProfile != null) {
            String value = firstNameField.getText().toString();
            if (isEdited(value, myProfile.getFirstName())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.FIRST_NAME.name(), value);
            }
            value = lastNameField.getText().toString();
            if (isEdited(value, myProfile.getLastName())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.LAST_NAME.name(), value);
            }
            value = lastNameField.getText().toString();
            if (isEdited(value, myProfile.getLastName())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.LAST_NAME.name(), value);
            }
            value = myProfile.getSex(); // the sex choosers store "f"/"m" themselves; sexView shows its label
            if (!value.equals(myProfile.getSex())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.SEX.name(), value);
            }
            // Spinner items carry the ISO code in brackets. For an item "Name [PL]", the text
            // between '[' and ']' gives "PL". An item without brackets makes substring throw.
            value = countryAdapter.getItem(selectedCountryIndex).toString();
            value = value.substring(value.indexOf("[") + 1, value.indexOf("]"));
            if (!value.equals(myProfile.getCountryIso())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.COUNTRY_ISO.name(), value);
            }
            value = cityField.getText().toString();
            if (isEdited(value, myProfile.getCity())) {
                ((SharedProfileEditor) getProfileEditor()).editor.putString(MyProfileEntry.CITY.name(), value);
            }
            // Uploads only when getProfileEditor() ran during this session, either for a field
            // change here or for an earlier birthday save.
            if (profileEditor != null) {
                ((SharedProfileEditor) profileEditor).uploadProfile(this, null);
            }
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED, null);
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A showing popup takes the first back press; only a later press leaves the screen.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        context = this;

        firstNameField = (EditText) findViewById(R.id.profile_first_name_val);
        lastNameField = (EditText) findViewById(R.id.profile_last_name_val);
        LinearLayout sexSection = (LinearLayout) findViewById(R.id.profile_sex_section);
        sexView = (TextView) findViewById(R.id.profile_sex_val);
        birthdayView = (TextView) findViewById(R.id.profile_birthday_val);
        countrySpinner = (Spinner) findViewById(R.id.details_country_spiner);
        cityField = (EditText) findViewById(R.id.profile_city_val);

        myProfile = ProfileManager.getCurrentProfile();
        if (myProfile != null) {

            countryAdapter = new DidSpinnerAdapter(this);
            countrySpinner.setAdapter(countryAdapter);

            // An empty profile country falls back to the SIM's country code, upper-cased to match
            // the bracketed codes in the spinner items.
            TelephonyManager tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            String countryIso = myProfile.getCountryIso();
            AppLogger.log.debug("Recieved countryIso: " + countryIso);
            if ("".equals(countryIso)) {
                countryIso = tm.getSimCountryIso().toUpperCase();
            }
            // The selection defaults to index 0 when no ISO is known or no item contains "[ISO]".
            // Otherwise the first matching item is chosen.
            int i = 0;
            if (!"".equals(countryIso)) {
                for (int index = 0; index < countryAdapter.countries.length; index++) {
                    if (countryAdapter.getItem(index).toString().contains("[" + countryIso + "]")) {
                        i = index;
                        break;
                    }
                }
            }
            selectedCountryIndex = i;
            countrySpinner.setSelection(i);
            countrySpinner.setOnItemSelectedListener(new DetailsSpinnerListener(this));

            // "NULL" is the stored marker for an unset value, so those fields stay blank instead
            // of showing the word.
            if (!myProfile.getFirstName().equals("NULL")) {
                firstNameField.setText(myProfile.getFirstName());
            }

            if (!myProfile.getLastName().equals("NULL")) {
                lastNameField.setText(myProfile.getLastName());
            }

            if (!myProfile.getCity().equals("NULL")) {
                cityField.setText(myProfile.getCity());
            }

            if (!myProfile.getSex().equals("NULL")) {
                updateSexView();
            }

            updateBirthdayView();


            // Both listeners receive this activity; they set birthdayPickerMode and open the
            // choosers that later call onDateSet.
            sexView.setOnClickListener(new SexChooserClickListener(this));
            birthdayView.setOnClickListener(new BirthdayPickerClickListener(this));
        } else {
            if (countrySpinner != null) {
                countrySpinner.setVisibility(View.INVISIBLE);
            }
            Toast.makeText(context, getString(R.string.profile_problem_details), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        switch (this.birthdayPickerMode) {
            // Clear mode: stores the 1900-01-01 marker, which updateBirthdayView renders as blank.
            case -2:
                saveBirthday("1900-01-01");
                updateBirthdayView();
                return;
            case -1:
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                Calendar gc = Calendar.getInstance();
                // gc keeps the current time of day, so a date of today is not after now and is
                // accepted; only later dates are rejected.
                gc.set(year, monthOfYear, dayOfMonth);
                if (gc.after(gregorianCalendar)) {
                    Toast.makeText(this.context, R.string.details_activity_birht_date_in_future_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(String.valueOf(year));
                    stringBuilder.append("-");
                    // DatePicker months are zero-based, so the saved text adds one. Example: year
                    // 2000, monthOfYear 0, day 5 gives "2000-1-5".
                    stringBuilder.append(String.valueOf(monthOfYear + 1));
                    stringBuilder.append("-");
                    stringBuilder.append(String.valueOf(dayOfMonth));
                    saveBirthday(stringBuilder.toString());
                    updateBirthdayView();
                    return;
                }
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.more_my_profile_details);
    }
}
