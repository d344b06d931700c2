/*
 * Click handler bound to one call and one CallBarFragment: a click asks the fragment's callback to
 * end only that call, by its id, through hangUp rather than hangUpAll.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

/**
 * Hangs up the bound call.
 */
public class EndCallListener implements View.OnClickListener {
    public final CallBarFragment fragment;
    public final ISipCall call;

    public EndCallListener(CallBarFragment fragment, ISipCall call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        fragment.callback.hangUp(call.getId());
    }
}
