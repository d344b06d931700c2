/*
 * Keeps the activity's selectedCountryIndex in step with the country code spinner and hides the
 * keyboard after each pick.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;

import unique.packagename.features.profile.DetailsActivity;

// Spinner listener for country code spinner
public class DetailsSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final DetailsActivity activity;

    public DetailsSpinnerListener(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        activity.selectedCountryIndex = position;
        activity.hideKeyboard();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the index falls back to 0, the first entry.
        activity.selectedCountryIndex = 0;
    }
}
