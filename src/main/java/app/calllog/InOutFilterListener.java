package app.calllog;

import android.view.View;

import com.cloudphone.xwebphone.R;

/**
 * On clicking the In/Out filter, re-fetch and re-populate the list.
 */
public class InOutFilterListener implements View.OnClickListener {
    public final CallsLogFragment fragment;

    public InOutFilterListener(CallsLogFragment parent) {
        this.fragment = parent;
    }

    /**
     * Setup the filter UI when the button is clicked.
     * @param v ignored
     */
    @Override
    public void onClick(View v) {
        // Loader id 0 is the query for both entry types, calls and voicemail, with no direction
        // condition.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
        fragment.updateFilterSelection(R.id.call_log_filter_in_out);
    }
}
