/*
 * Shows a long toast about an internet connection problem, using the controller's context.
 * RatesFetchThread posts it to the controller's handler when its request yields no response body.
 */
package app.rates2;

import android.content.Context;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

public class RatesErrorToast implements Runnable {
    public final RatesController controller;

    public RatesErrorToast(RatesController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Context context = controller.context;
        Toast.makeText(context,
                context.getText(R.string.registration_problem_with_internet_connection),
                Toast.LENGTH_LONG).show();
    }
}
