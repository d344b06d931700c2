/*
 * A country spinner adapter whose closed view shows the selected country's name and flag, built
 * from the countries_list resource without its first entry.
 */
package app.registration.signup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.Arrays;

import app.logging.AppLogger;

import app.dialog.CountrySpinnerAdapter;

/**
 *
 * Responsible for rendering country name Spinner.
 *
 */
public class CountryNameAdapter extends CountrySpinnerAdapter
{
    public CountryNameAdapter(Context ctx)
    {
        super(ctx);
    }

    @Override
    public View getClosedView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A layout is inflated only when no recycled view is given; otherwise the passed view
            // is refilled.
            convertView = inflater.inflate(R.layout.sign_up_login_spinner_item_closed, null);
        }

        String country = (String) getItem(position);

        TextView countryName = (TextView) convertView.findViewById(R.id.country_name);
        countryName.setText(getCountryName(country));

        // loadFlag receives the row view and the raw country entry, not the display name.
        loadFlag(convertView, country);

        return convertView;
    }

    @Override
    public void loadCountries(Context context)
    {
        try
        {
            countries = context.getResources().getStringArray(R.array.countries_list);
            // Dropping index 0 shifts every position by one relative to the resource array.
            countries = Arrays.copyOfRange(countries, 1, countries.length);
        }
        catch (Resources.NotFoundException e)
        {
            String errorMessage = "RegistrationActivity error loading country spiner entries: " + e;
            AppLogger.log.warn(errorMessage);

            // On a missing resource a warning is logged and an empty list is used instead of
            // failing.
            countries = new String[]{};
        }
    }

}
