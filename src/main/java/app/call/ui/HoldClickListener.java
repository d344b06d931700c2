/*
 * Click handler that hangs up the stored call by passing its id to host.hangUp; updateUi attaches
 * it to the end button.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

public class HoldClickListener implements View.OnClickListener {

    public final ActiveCallFragment fragment;
    public final ISipCall call;

    public HoldClickListener(ActiveCallFragment fragment, ISipCall call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        fragment.host.hangUp(this.call.getId());
    }

}
