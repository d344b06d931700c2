/*
 * Shows a list of RateEntry rows. RatesUpdater fills it by replacing the rates list and calling
 * notifyDataSetChanged.
 */
package app.rates2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

public class RateListAdapter extends BaseAdapter {
    public ArrayList<RateEntry> rates;
    public LayoutInflater inflater;

    public RateListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView, which dereference rates, are not
        // reached before RatesUpdater sets it.
        int size = 0;
        if (null != rates) {
            size = rates.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; the convertView passed in is not reused.
        convertView = inflater.inflate(R.layout.rates_list_row,null);
        TextView country = (TextView) convertView.findViewById(R.id.rate_row_country);
        TextView rate = (TextView) convertView.findViewById(R.id.rate_row_rate);
        country.setText(rates.get(position).country);
        rate.setText(rates.get(position).rate);
        return convertView;
    }
}
