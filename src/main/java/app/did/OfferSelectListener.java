package app.did;

import android.view.View;
import android.widget.AdapterView;

import unique.packagename.features.did.DidActivity;

public class OfferSelectListener implements AdapterView.OnItemSelectedListener {
    public final DidActivity activity;

    public OfferSelectListener(DidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        DidOffer offer = this.activity.durationAdapter.countryOffers[position];
        // Choosing a duration moves to step 2. The position indexes countryOffers, so it must stay
        // within that array.
        this.activity.setStep(2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
