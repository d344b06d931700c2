/*
 * Reacts to country spinner selections on RatesActivity. It records the chosen index and the
 * upper-cased country code in the activity, then starts a RatesFetchThread for that code.
 * RatesUpdater later compares each reply's code with lastSelectedCode, so rapid changes start
 * several fetches but only replies for the current selection fill the lists.
 */
package app.rates2;

import android.view.View;
import android.widget.AdapterView;

import app.logging.AppLogger;
import app.util.StringHelpers;
import unique.packagename.features.rates.RatesActivity;

public class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    public final RatesActivity activity;

    public CountrySelectionListener(RatesActivity activity) {
        this.activity = activity;
    }

    // spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.log.debug(StringHelpers.concatInt("RechargeActivity: on spiner item", position));
        activity.selectedIndex = position;
        // The country code is upper-cased before it is stored and sent, so parseIso must not
        // return null here.
        activity.lastSelectedCode = activity.countryAdapter.parseIso(
                (String)activity.countryAdapter.getItem(position)).toUpperCase();
        boolean first = activity.firstLoad;
        String code = activity.lastSelectedCode;
        // With no presenter no fetch starts, but the selection is still recorded above.
        if (null != activity.presenter) {
            RatesFetchThread task = new RatesFetchThread(activity.presenter, code);
            task.start();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing lastSelectedCode means replies carrying a non-empty code no longer match it in
        // RatesUpdater.
        activity.selectedIndex = 0;
        activity.lastSelectedCode = "";
    }

}
