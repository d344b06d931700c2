/*
 * Copies the map's keys once, at construction, so the countries keep the TreeMap's sorted order
 * and later changes to the map are not seen. For each row drawn, it searches the country list for
 * the code in brackets to choose the label.
 */
package app.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The countries that have number offers. Items are the offers' country codes, the keys of offers;
 * rows show the matching entry of R.array.countries_list.
 */
public class CountrySpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final TreeMap<String, DidOffer[]> offers;
    public final ArrayList<String> countries;

    public CountrySpinnerAdapter(Context context, TreeMap<String, DidOffer[]> offers) {
        this.context = context;
        this.offers = offers;
        // A snapshot of the keys in ascending order; positions index into this list, not into the
        // map.
        this.countries = new ArrayList<>(offers.keySet());
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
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
        String code = countries.get(position);
        String label = code;
        // The string array is read again from resources for every row that is drawn.
        for (String row : context.getResources().getStringArray(R.array.countries_list)) {
            // Matching ignores case and needs the code in brackets: for the code gb, a row
            // containing [GB] becomes the label. The first match wins, and a code with no match is
            // shown as the bare code.
            if (row.toUpperCase().contains("[" + code.toUpperCase() + "]")) {
                label = row;
                break;
            }
        }
        ((TextView) convertView).setText(label);
        return convertView;
    }
}
