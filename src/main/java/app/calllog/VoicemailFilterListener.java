/*
 * Switches the calls log to voicemail: it restarts loader 4, which queries the voicemail events
 * URI with no filter, and selects only the Voicemail button.
 */
package app.calllog;

import android.view.View;

import com.cloudphone.xwebphone.R;

/**
 * On clicking the Voicemail filter, re-fetch and re-populate the list.
 */
public class VoicemailFilterListener implements View.OnClickListener {
    public final CallsLogFragment fragment;

    public VoicemailFilterListener(CallsLogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View v) {
        fragment.getLoaderManager().restartLoader(4, null, fragment);
        fragment.updateFilterSelection(R.id.call_log_filter_voicemail);
    }
}
