/*
 * Adapts the shared country spinner adapter for the recharge screen. The closed spinner shows the
 * country name and flag in a recharge-specific row layout. The country list is read from a
 * resource array with its first entry dropped. getCount and getItem both work on that trimmed
 * array, so spinner positions line up with it.
 */
package app.recharge;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.Arrays;

import app.logging.AppLogger;

public class CountrySpinnerAdapter extends app.dialog.CountrySpinnerAdapter {

    public CountrySpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getClosedView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when the spinner supplies no view to reuse; a reused view is
        // relabelled and given a new flag below.
        if (null == convertView ) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.registration_spinner_item_recharge, null);
        }
        String country = (String) super.getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.label);
        name.setText(getCountryName(country));
        loadFlag(convertView,country);
        AppLogger.log.debug("Rate Spinner: " + name.getText());
        return convertView;
    }

    @Override
    public void loadCountries(Context context) {
        try {
            // The resource array is read on each call. After trimming, 200 entries become 199, and
            // position 0 is the resource's second entry.
            countries = context.getResources().getStringArray(R.array.countries_list);
            // skip the first entry of the list
            countries =  Arrays.copyOfRange(countries, 1, countries.length);
        } catch (Resources.NotFoundException e) {
            AppLogger.log.warn("RegistrationActivity error loading country spiner entries: " + e);
            // A missing resource leaves an empty array, so getCount returns 0.
            countries = new String[0];
        }
    }

    @Override
    public int getCount() {
        return countries.length;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
}
