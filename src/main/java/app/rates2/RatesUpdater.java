/*
 * Runs on the activity's handler and installs a fetched RatesData into the rates screen. Regular
 * rates go to the call adapter and special rates to the SMS adapter; then the empty labels are
 * refreshed and firstLoad is cleared.
 */
package app.rates2;

import unique.packagename.features.rates.RatesActivity;

public class RatesUpdater implements Runnable {
    public final RatesActivityHost host;
    public final RatesData data;
    public final String countryCode;

    public RatesUpdater(RatesActivityHost host, RatesData data, String countryCode) {
        this.host = host;
        this.data = data;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        RatesActivity act = host.activity;
        // A reply for a country that is no longer selected leaves the lists to the newer fetch.
        if (!countryCode.equals(act.lastSelectedCode)) {
            // For example, selecting PL and then DE starts two fetches; if the PL reply arrives
            // last, it stops here and the DE lists stay.
            return;
        }
        RateListAdapter callAdapter = act.callRatesAdapter;
        callAdapter.rates = data.regularRates;
        callAdapter.notifyDataSetChanged();
        RateListAdapter smsAdapter = act.smsRatesAdapter;
        smsAdapter.rates = data.specialRates;
        smsAdapter.notifyDataSetChanged();
        act.updateEmptyLabels();
        act.firstLoad = false;
    }
}
