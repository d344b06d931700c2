/*
 * Click handler that puts the bound call on hold by asking the fragment's host to set hold to true
 * for that call's id.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

public class HoldOnClickListener implements View.OnClickListener {

    public final ActiveCallFragment controller;
    public final ISipCall call;

    public HoldOnClickListener(ActiveCallFragment controller, ISipCall call) {
        this.controller = controller;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        this.controller.host.setCallHold(call.getId(), true);
    }
}
