/*
 * Closes the TopUpPopUp it was built with when its view is clicked.
 */
package app.recharge;

import android.view.View;

import unique.packagename.features.recharge.TopUpPopUp;

public class FinishOnClickListener implements View.OnClickListener {
    public final TopUpPopUp activity;

    public FinishOnClickListener(TopUpPopUp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
