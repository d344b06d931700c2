/*
 * Country spinner adapter whose closed view uses the profile layout and shows the selected
 * country's name and flag.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.dialog.CountrySpinnerAdapter;

public class DidSpinnerAdapter extends CountrySpinnerAdapter {
    public DidSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public View getClosedView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused, and only a null one is inflated. Each call rebinds the label
        // and flag for index i.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.registration_spinner_item_profile, null);
        String country = countries[i];
        TextView textView = view.findViewById(R.id.label);
        textView.setText(getCountryName(country));
        loadFlag(view, country);
        return view;
    }
}
