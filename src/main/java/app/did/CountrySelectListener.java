/*
 * Handles a country choice. It moves the activity to step 1, looks up that country's offers,
 * starts loading areas for the first offer, and points the duration spinner at the same country's
 * offers.
 */
package app.did;

import android.view.View;
import android.widget.AdapterView;

import unique.packagename.features.did.DidActivity;

public class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    public final DidActivity activity;

    public CountrySelectListener(DidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        this.activity.setStep(1);
        String country = (String) this.activity.countryAdapter.getItem(position);
        DidOffer[] offers = this.activity.countryAdapter.offers.get(country);
        if (offers != null) {
            // Only the first offer of the country is used to request areas.
            DidOffer firstOffer = offers[0];
            if (firstOffer != null) {
                new AreasLoaderThread(this.activity.numberLoader, firstOffer).start();

                DurationSpinnerAdapter adapter = this.activity.durationAdapter;
                String offerCountry = firstOffer.countryName;
                // The duration adapter is keyed by the offer's countryName, not by the selected
                // string, so both maps must use the same key.
                adapter.selection = offerCountry;
                adapter.countryOffers = adapter.offers.get(offerCountry);
                // Setting the adapter again makes the spinner rebuild its rows from the new
                // countryOffers. setSelection(0) then picks the first duration.
                this.activity.periodSpinner.setAdapter(this.activity.durationAdapter);
                this.activity.periodSpinner.setSelection(0);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
