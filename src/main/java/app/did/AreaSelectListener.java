/*
 * Reacts to selections in the activity's area list by reading the AreaOffer at the chosen position
 * from the area adapter. Clearing the selection does nothing.
 */
package app.did;

import android.view.View;
import android.widget.AdapterView;

import unique.packagename.features.did.DidActivity;

public class AreaSelectListener implements AdapterView.OnItemSelectedListener {
    public final DidActivity activity;

    public AreaSelectListener(DidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes the adapter's areas list, so it must stay within that list's size
        // or get throws IndexOutOfBoundsException.
        AreaOffer area = this.activity.areaAdapter.areas.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
