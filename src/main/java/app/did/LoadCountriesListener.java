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
        this.activity.setLoading(true);
        DidOfferProvider provider = this.activity.didProvider;
        if (provider != null) {
            // Fetches on a background thread. The provider's callback receives the result.
            new CountriesLoaderThread(provider).start();
        }
    }
}
