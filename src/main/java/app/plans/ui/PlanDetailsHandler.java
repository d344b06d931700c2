/*
 * Fills PlanInfoFragment from a single-plan reply. onSuccess ignores its input. onError parses res
 * as JSON, shows each "tp" entry's "n" string as a list row, stores the formatted time left in
 * plan.badge, and then refreshes the time-left label.
 */
package app.plans.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.AppLogger;
import app.plans.task.PlanResultListener;
import app.util.StringHelpers;

public class PlanDetailsHandler implements PlanResultListener {

	public final PlanInfoFragment fragment;

	public PlanDetailsHandler(PlanInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String res) {
	}

	@Override
	public void onError(String res) {
		final String msg = StringHelpers.concatTwoStrings("xxxA Single =", res);
		try {
			AppLogger.log.debug(msg);
			final JSONObject response = new JSONObject(res);

			final JSONArray resultArray = response.getJSONArray("tp");
			final ArrayList<String> names = PlanInfoFragment.parseNames(resultArray);
			fragment.setListAdapter(new PlanInfoAdapter(fragment.context, names));

			// An empty "tp" array yields "" here rather than null, so updateTimeLeft still fills
			// its template. A JSONException thrown here leaves the new adapter in place but the
			// badge unchanged.
			fragment.plan.badge = PlanInfoFragment.formatTimeLeft(fragment.context, resultArray);
			fragment.updateTimeLeft();

		} catch (JSONException e) {
			AppLogger.log.logException(e);
		}

	}

}
