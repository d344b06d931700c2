package app.calllog;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.cloudphone.xwebphone.R;

import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Multi-choice mode callbacks for the calls log list.
 */
public class SelectionModeCallback implements AbsListView.MultiChoiceModeListener {
    public final CallsLogFragment fragment;

    public SelectionModeCallback(CallsLogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No action mode menu items are handled here. Deleting is done by the fragment's delete
        // button.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Show the select-all bar and the delete button
        fragment.selectionSession.setVisibility(View.VISIBLE);
        fragment.deleteButton.setVisibility(View.VISIBLE);
        // Hide the dial button and the bottom-bar
        fragment.dialFab.setVisibility(View.GONE);
        fragment.bottomBar.setVisibility(View.GONE);
        // Hide the tab-bar
        TabsFragmentActivity host = (TabsFragmentActivity)fragment.getActivity();
        host.tabStrip.setVisibility(View.GONE);

        // Once this returns, the selection bar has replaced the dial button, bottom bar and tab
        // strip.
        return true; // True: "Show this action mode"
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Hide the selection UI and restore the default bars
        fragment.showDefaultActionBar();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // This counts checked ids, which the list only tracks when the adapter reports stable ids.
        int selectCount = fragment.getListView().getCheckedItemIds().length;
        fragment.selectedCountText.setText(fragment.getString(R.string.calllogs_number_of_selected, "" + selectCount));
        // Set the was-selected information in the adapter to highlight it
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(fragment.getActivity().getString(R.string.calllogs_select_calls));
        // Returning false means the menu is left unchanged. Only the title is set.
        return false;
    }
}
