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
 * The offers (durations) of the selected country: CountrySelectListener sets selection and offers2
 * from offers, then sets the adapter again.
 */
public class DurationSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final TreeMap<String, DidOffer[]> offers;
    public String selection;
    public DidOffer[] offers2;

    public DurationSpinnerAdapter(Context context, TreeMap<String, DidOffer[]> offers) {
        this.context = context;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers2 == null ? 0 : offers2.length;
    }

    @Override
    public Object getItem(int position) {
        return offers2[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        DidOffer offer = offers2[position];
        ((TextView) convertView).setText(offer + ", " + CurrencyFormatter.format2(offer.price));
        return convertView;
    }
}
