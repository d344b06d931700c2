/*
 * Switches the calls log to its missed view: it restarts loader 3, which keeps call and voicemail
 * events with direction 2, and selects only the Missed button.
 */
package app.calllog;

import android.view.View;

import com.cloudphone.xwebphone.R;

/**
 * On clicking the Missed filter, re-fetch and re-populate the list.
 */
public class MissedFilterListener implements View.OnClickListener {
    public final CallsLogFragment fragment;

    public MissedFilterListener(CallsLogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.getLoaderManager().restartLoader(3, null, fragment);
        fragment.updateFilterSelection(R.id.call_log_filter_missed);
    }
}
