/*
 * Click handler that asks the fragment's host to hang up the call it was built with, passing that
 * call's id as read at click time.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

public class CallHangupClickListener implements View.OnClickListener {

    public final ActiveCallFragment controller;
    public final ISipCall call;

    public CallHangupClickListener(ActiveCallFragment controller, ISipCall call) {
        this.controller = controller;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        this.controller.host.hangUp(call.getId());
    }
}
