/*
 * Builds the plan list from a JSON array reply and installs it in PlanListFragment. onSuccess
 * ignores its input. onError maps each array element to a Plan, then sets a new PlansAdapter and
 * the fragment's item click listener.
 */
package app.plans.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.plans.Plan;
import app.logging.AppLogger;
import app.plans.task.PlanResultListener;

public class PlansResponseHandler implements PlanResultListener {
	public final PlanListFragment fragment;

	public PlansResponseHandler(PlanListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String res) {
	}

	@Override
	public void onError(String res) {
		try {
			ArrayList<Plan> plans = new ArrayList<Plan>();
			JSONArray json = new JSONArray(res);
			for (int i = 0; i < json.length(); i++) {
				Plan plan = new Plan();
				JSONObject planJson = json.getJSONObject(i);

				// Keys read with get* are required: one missing in any element throws, and the
				// catch only logs, so no adapter is set. "pr" and "dl" default to false and 0.
				plan.description = planJson.getString("n");
				plan.name = planJson.getString("ds");
				plan.planId = planJson.getInt("id");
				plan.isFree = planJson.optBoolean("pr");
				plan.months = planJson.getInt("pn");
				plan.price = planJson.getDouble("pc");
				plan.discountRate = planJson.getDouble("sc");
				plan.isActive = planJson.getBoolean("a");
				plan.isPopular = planJson.getBoolean("av");
				plan.currency = planJson.getString("ex");
				plan.trialDays = planJson.optInt("dl");
				plans.add(plan);
			}

			fragment.planAdapter = new PlansAdapter(plans, fragment.activity);
			fragment.setListAdapter(fragment.planAdapter);
            fragment.getListView().setOnItemClickListener(fragment.itemClickListener);
		} catch (JSONException e) {
			AppLogger.log.error("Error while parsing response Plan JSON", e);
		}
	}
}
