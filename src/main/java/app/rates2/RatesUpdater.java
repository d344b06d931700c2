package app.rates2;

import unique.packagename.features.rates.RatesActivity;

/**
 * Posted to the activity's handler. Swaps both adapters to the fetched lists and refreshes them.
 */
public class RatesUpdater implements Runnable {
    public final RatesActivityHost host;
    public final RatesData data;

    public RatesUpdater(RatesActivityHost host, RatesData data) {
        this.host = host;
        this.data = data;
    }

    @Override
    public void run() {
        RatesActivity act = host.activity;
        RateListAdapter callAdapter = act.callRatesAdapter;
        callAdapter.rates = data.regularRates;
        callAdapter.notifyDataSetChanged();
        RateListAdapter smsAdapter = act.smsRatesAdapter;
        smsAdapter.rates = data.specialRates;
        smsAdapter.notifyDataSetChanged();
        // The empty labels are updated after both adapters hold the new lists. firstLoad is
        // cleared once the first update is applied.
        act.updateEmptyLabels();
        act.firstLoad = false;
    }
}
