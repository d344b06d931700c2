/*
 * Wraps a RatesActivity so RatesFetchThread and RatesUpdater can reach its handler and adapters.
 */
package app.rates2;

import unique.packagename.features.rates.RatesActivity;

public class RatesActivityHost implements RatesHost {

    public final RatesActivity activity;

    public RatesActivityHost(RatesActivity activity) {
        this.activity = activity;
    }
}
