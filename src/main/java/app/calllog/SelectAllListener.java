package app.calllog;

import android.widget.CompoundButton;

/**
 * Checks or unchecks every entry of the list when the 'Select All' checkbox changes.
 */
public class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final CallsLogFragment fragment;

    public SelectAllListener(CallsLogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In modal mode, each setItemChecked call fires onItemCheckedStateChanged, which keeps the
        // count text current. Unchecking the last row ends the action mode.
        if(isChecked) {
            // Check all the values in the list
            int size = fragment.getListView().getCount();
            for(int i = 0; i < size; i++) {
                fragment.getListView().setItemChecked(i, true);
            }
            // Set the was-selected information in the adapter to highlight it
            fragment.adapter.notifyDataSetChanged();
        } else {
            // Uncheck all the values in the list
            int size = fragment.getListView().getCount();
            for(int i = 0; i < size; i++) {
                fragment.getListView().setItemChecked(i, false);
            }
            fragment.getListView().getCheckedItemPositions().clear();
        }
    }
}
