/*
 * Spinner adapter that lists the offers in countryOffers. Each row shows the offer's text and its
 * formatted price. offers holds every country's offers, but this class itself never reads offers
 * or selection.
 */
package app.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeMap;

import app.balance.CurrencyFormatter;

/**
 * The offers (durations) of the selected country: CountrySelectListener sets selection and
 * countryOffers from offers, then sets the adapter again.
 */
public class DurationSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final TreeMap<String, DidOffer[]> offers;
    public String selection;
    public DidOffer[] countryOffers;

    public DurationSpinnerAdapter(Context context, TreeMap<String, DidOffer[]> offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        // Until countryOffers is set, the spinner shows no rows instead of failing on a null
        // array.
        return countryOffers == null ? 0 : countryOffers.length;
    }

    @Override
    public Object getItem(int position) {
        return countryOffers[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids only mean something for the current countryOffers array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is. A new row uses the platform's single-TextView
            // dropdown layout, which is why the TextView cast below holds.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        DidOffer offer = countryOffers[position];
        ((TextView) convertView).setText(offer + ", " + CurrencyFormatter.formatAmount(offer.price));
        return convertView;
    }
}
