/*
 * Variant of CountrySpinnerAdapter whose closed spinner view shows the country name, without
 * calling code or ISO, beside its flag. It has an optional text colour override.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class CountryLabelSpinnerAdapter extends CountrySpinnerAdapter {

    /**
     * A sentinel: -2 keeps the layout's colour. Any other value, including -1 (opaque white),
     * is applied.
     */
    public int labelTextColor = -2;

    public CountryLabelSpinnerAdapter(Context context){
        super(context);
    }

    @Override
    public View getClosedView(int position, View cacheView, ViewGroup parent){
        // A recycled view is reused; only a missing one is inflated from the label layout.
        if (cacheView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            cacheView = inflater.inflate(R.layout.registration_spinner_item_closed_label, null);
        }

        String text = countries[position];
        TextView label = (TextView) cacheView.findViewById(R.id.label);
        // getCountryName keeps the text before " (", so "Poland (+48) [PL]" shows as "Poland",
        // while "Local" is shown unchanged.
        label.setText(getCountryName(text));
        if (this.labelTextColor != -2) {
            label.setTextColor(this.labelTextColor);
        }

        loadFlag(cacheView, text);

        return cacheView;
    }

}
