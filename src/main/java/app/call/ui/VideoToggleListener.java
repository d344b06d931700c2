/*
 * Click handler bound to one call and one CallBarFragment: a click goes to the fragment's callback
 * as acceptCall with the call's id and video set to true.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

/**
 * Answers the bound call with video.
 */
public class VideoToggleListener implements View.OnClickListener {
    public final CallBarFragment fragment;
    public final ISipCall call;

    public VideoToggleListener(CallBarFragment fragment, ISipCall call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        fragment.callback.acceptCall(call.getId(), true);
    }
}
