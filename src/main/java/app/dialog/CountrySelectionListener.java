/*
 * Keeps BaseRegistrationFragment.selectedCountryIndex in step with the spinner and forwards each
 * selection, with its parsed calling code, to onCountrySelected.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

public class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    public final BaseRegistrationFragment owner;

    public CountrySelectionListener(BaseRegistrationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The index must be stored first, because getSelectedCountryCode reads it.
        owner.selectedCountryIndex = position;
        owner.onCountrySelected(position, owner.getSelectedCountryCode());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to the first entry without notifying the fragment.
        owner.selectedCountryIndex = 0;
    }
}
