/*
 * A country spinner adapter whose closed view shows only the calling code of the selected country,
 * prefixed with a plus sign. The countries come from the countries_list resource minus its first
 * entry.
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

public class CountryCodeAdapter extends CountrySpinnerAdapter
{
    public CountryCodeAdapter(Context ctx)
    {
        super(ctx);
    }

    @Override
    public View getClosedView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.sign_up_number_spinner_item_closed, null);
        }

        String country = (String) getItem(position);

        // For example, a calling code of 48 from parseCallingCode gives the text "+48".
        String text = new StringBuilder("+").append(parseCallingCode(country)).toString();

        TextView prefix = (TextView) convertView.findViewById(R.id.country_code);
        prefix.setText(text);

        return convertView;
    }

    @Override
    public void loadCountries(Context context)
    {
        try
        {
            countries = context.getResources().getStringArray(R.array.countries_list);
            // The first array entry is skipped, so spinner positions start at the second resource
            // item.
            countries = Arrays.copyOfRange(countries, 1, countries.length);
        }
        catch (Resources.NotFoundException e)
        {
            String errorMessage = "RegistrationActivity error loading country spiner entries: " + e;
            AppLogger.log.warn(errorMessage);

            // A missing resource is logged and leaves an empty list, so the spinner has no items.
            countries = new String[]{};
        }
    }

}
