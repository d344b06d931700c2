/*
 * Handles buy and cancel results for the plan shown in PlanInfoFragment. onSuccess treats res as a
 * numeric status code. onError treats res as the updated plan JSON and refreshes the buttons, the
 * balance and the plan details.
 */
package app.plans.ui;

import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.balance.IBalanceHandler;

import app.balance.BalanceManager;
import app.core2.AppServices;
import app.logging.AppLogger;
import app.plans.task.GetPlanTask;
import app.plans.task.PlanResultListener;

public class PurchaseResponseHandler implements PlanResultListener {

	public final PlanInfoFragment fragment;

	public PurchaseResponseHandler(PlanInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String res) {
		// res must be an integer string, or parseInt throws out of this method. Codes other than
		// 442 and 999 do nothing.
		switch (Integer.parseInt(res)) {
		case 442:
			PlanInfoFragment.showMessage(this.fragment, fragment.getString(R.string.plan_info_not_enough_money));
			break;
		case 999:
			final String msg = fragment.getString(R.string.plan_info_cannot_connect_with_server);
			Toast.makeText(fragment.context, msg, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(String res) {
		try {
			AppLogger.log.debug("PlanInfoActivity response: " + res);
			final JSONObject response = new JSONObject(res);
			final int planId = response.getInt("id");

			// A reply for a different plan id is ignored, with no dialog or refresh.
			if (fragment.plan.planId != planId) {
				return;
			}

			PlanInfoFragment.showMessage(this.fragment, "Transaction has been accomplished");
			fragment.plan.isPopular = response.optBoolean("av");
			fragment.updateButtons();

            IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
            ((BalanceManager) balanceHandler).onAction(fragment.getActivity(), IBalanceHandler.OnAction.REFRESH, new String[]{""});

			// This is read after the dialog and the button update, so a missing "ex" skips only
			// the currency update and the refetch below.
			fragment.plan.currency = response.getString("ex");

			//get new time left
			GetPlanTask task = new GetPlanTask(fragment.detailsListener, fragment.plan.planId);
			// The reply goes to PlanDetailsHandler, which recomputes the badge and the feature
			// list.
			task.execute();
		} catch (JSONException e) {
			AppLogger.log.logException(e);
		}
	}
}
