/*
 * Adapts the given AreaOffer list. Only getView is overridden, so BaseAdapter draws the dropdown
 * with it too, and each row is the platform's simple dropdown item showing the area name.
 */
package app.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The areas loaded for the selected offer.
 */
public class AreaSpinnerAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<AreaOffer> areas;

    public AreaSpinnerAdapter(Context context, ArrayList<AreaOffer> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The TextView cast works because the root of this
            // platform layout is a TextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(areas.get(position).areaName);
        return convertView;
    }
}
