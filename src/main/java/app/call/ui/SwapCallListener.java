package app.call.ui;

import android.view.View;

/**
 * Swaps the shown call with the other one.
 */
public class SwapCallListener implements View.OnClickListener {
    public final CallBarFragment fragment;

    public SwapCallListener(CallBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.callback.swapCalls();
    }
}
