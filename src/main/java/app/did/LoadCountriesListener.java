package app.did;

import android.view.View;

import unique.packagename.features.did.DidActivity;

public class LoadCountriesListener implements View.OnClickListener {
    public final DidActivity activity;

    public LoadCountriesListener(DidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Shows the buy section and fetches the offers on a background thread (CountriesLoaderThread).
        // The provider's callback receives the result.
        this.activity.showBuySection(true);
    }
}
