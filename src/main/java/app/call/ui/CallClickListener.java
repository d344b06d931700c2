/*
 * Click handler that accepts the stored call as audio only by calling switchToCall with false,
 * which shows progress and asks host to accept.
 */
package app.call.ui;

import android.view.View;

import com.jalvatra.sip.ISipCall;

public class CallClickListener implements View.OnClickListener {
    public final ISipCall call;
    public final ActiveCallFragment fragment;

    public CallClickListener(ActiveCallFragment fragment, ISipCall call) {
        this.fragment = fragment;
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        fragment.switchToCall(call, false);
    }
}
