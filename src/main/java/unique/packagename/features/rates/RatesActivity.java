/*
 * Shows call and SMS rates for a country picked in a spinner. onCreate binds the views and
 * attaches a CountrySpinnerAdapter together with a CountrySelectionListener. It preselects the
 * country that matches the stored ISO code, then creates one RateListAdapter for each list.
 * Finally it builds a RatesController whose listener is a RatesActivityHost. The helpers all
 * receive this activity and share its public fields, such as the adapters, the lists and the
 * labels. updateEmptyLabels must run after the adapters exist, because it asks them whether they
 * are empty.
 */
package unique.packagename.features.rates;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.rates2.CountrySelectionListener;
import app.rates2.RateListAdapter;
import app.rates2.RatesActivityHost;
import app.rates2.RatesController;
import app.recharge.CountrySpinnerAdapter;
import app.account2.SettingsManagerImpl;

import unique.packagename.widget.LinearListView;

/**
 * This activity displays rates for calls and messages.
 *
 */
public class RatesActivity extends BaseActivity
{
    public Handler handler = new Handler();
    public Spinner countrySpinner;
    public CountrySpinnerAdapter countryAdapter;

    public LinearListView callRatesList;
    public LinearListView smsRatesList;
    public RateListAdapter callRatesAdapter;
    public RateListAdapter smsRatesAdapter;
    public RatesController presenter;

    // Labels for rate lists. Useful when they are empty.
    public TextView callRatesLabel;
    public TextView smsRatesLabel;

    public int selectedIndex = 0;
    public String lastSelectedCode = "";
    public boolean firstLoad = true;

    @Override
    public String getTitleText()
    {
        return getString(R.string.account_rates);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rates_activity);

        // set up ui components
        callRatesLabel = (TextView) findViewById(R.id.rates_call_rates);
        smsRatesLabel = (TextView) findViewById(R.id.rates_sms_rates);
        countrySpinner = (Spinner)findViewById(R.id.rates_country_spiner);
        callRatesList = (LinearListView)findViewById(R.id.rates_cr);
        smsRatesList = (LinearListView) findViewById(R.id.rates_sr);

        // set up country spinner
        countryAdapter = new CountrySpinnerAdapter(this);
        // The listener is in place before the adapter is set and before the initial setSelection
        // below.
        countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
        countrySpinner.setAdapter(countryAdapter);
        
        // initialize spinner selection with the item tagged "[country]"
        int pos = 0;
        String macCountryStr = SettingsManagerImpl.getInstance().getCountryIso();

        // An empty ISO code skips the search and leaves position 0. Otherwise the first item whose
        // text contains the code in brackets is chosen: code "DE" matches an item containing
        // "[DE]". If no item matches, position 0 stays.
        if (!macCountryStr.equals(""))
            for (int i = 0; i < countryAdapter.countries.length; i++)
            {
                String itemText = countryAdapter.getItem(i).toString();
                if (itemText.contains("[" + macCountryStr + "]"))
                {
                    pos = i;
                    break;
                }
            }


        // The second argument asks the spinner to animate the change.
        countrySpinner.setSelection(pos,true);

        // set up the progress bar
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.rates_country_progress);

        // instantiate the adapters
        callRatesAdapter = new RateListAdapter(this);
        callRatesList.setAdapter(callRatesAdapter);
        smsRatesAdapter = new RateListAdapter(this);
        smsRatesList.setAdapter(smsRatesAdapter);
        // Called here, before any rates are loaded, while both adapters are still empty.
        updateEmptyLabels();

        // create a controller
        RatesActivityHost view = new RatesActivityHost(this);
        // The controller gets the activity in its constructor, but its listener is assigned only
        // after construction.
        presenter = new RatesController(this);
        presenter.listener = view;
    }

    /**
     * Updates the views with labels if the lists are empty.
     */
    public final void updateEmptyLabels()
    {
        // A label is set to GONE (taking no space) when its adapter is empty and to VISIBLE
        // otherwise. The two lists are checked independently, and the method can be called again
        // whenever adapter contents change.
        if (callRatesAdapter.isEmpty())
        {
            callRatesLabel.setVisibility(View.GONE);
        }
        else
        {
            callRatesLabel.setVisibility(View.VISIBLE);
        }

        if (smsRatesAdapter.isEmpty())
        {
            smsRatesLabel.setVisibility(View.GONE);
        }
        else
        {
            smsRatesLabel.setVisibility(View.VISIBLE);
        }
    }

}
