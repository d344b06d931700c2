/*
 * Handles the single-plan reply that PlansAdapter requests for one row. onError parses the "tp"
 * array, writes the formatted time left into that row's holder, and caches the time left and the
 * feature names on the plan. PlansAdapter refetches only while plan.badge is empty.
 */
package app.plans.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.plans.Plan;
import app.logging.AppLogger;
import app.plans.task.PlanResultListener;
import app.util.StringHelpers;

public class PlanTimeLeftHandler implements PlanResultListener {
	public final PlansAdapter adapter;
	public final PlansAdapter.PlanRowHolder holder;
	public final Plan plan;

	public PlanTimeLeftHandler(PlansAdapter adapter, PlansAdapter.PlanRowHolder holder, Plan plan) {
		this.adapter = adapter;
		this.holder = holder;
		this.plan = plan;
	}

	@Override
	public void onSuccess(String res) {
	}

	@Override
	public void onError(String response) {
		String timeLeft = "";
		ArrayList<String> names = null;

		try {
			AppLogger.log.debug("GetSinglePlanAsyncTask response: " + response);
			final JSONObject resultObj = new JSONObject(response);
			final JSONArray resultArray = resultObj.getJSONArray("tp");
			timeLeft = PlanInfoFragment.formatTimeLeft(adapter.context, resultArray);
			adapter.bindTimeLeft(holder, timeLeft, plan.currency);
			names = PlanInfoFragment.parseNames(resultArray);
		} catch (JSONException e) {
			AppLogger.log.logException(e);
		}

		// These assignments run even after a parse error. The badge may then stay "", so the row
		// is fetched again, and features becomes null.
		plan.badge = timeLeft;
		plan.features = names;

		final String msg = StringHelpers.concatTwoStrings("PlansAdapter Time left : ", timeLeft);
		AppLogger.log.debug(msg);
	}
}
