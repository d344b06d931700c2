/*
 * Draws one row per Plan, styled differently for active and inactive plans. For an active plan,
 * the row shows the time left from plan.badge. When the badge is empty, the adapter starts a
 * GetPlanTask instead, and its PlanTimeLeftHandler later fills the row through bindTimeLeft and
 * stores the badge on the plan. Each row's views are kept in a PlanRowHolder stored as the view
 * tag, so recycled rows skip the view lookups.
 */
package app.plans.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.List;

import unique.packagename.features.plans.Plan;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.widget.TextLengthDependantTextView;
import app.plans.task.GetPlanTask;

public class PlansAdapter extends BaseAdapter {
	public List<Plan> plans;
	public Context context;
	public LayoutInflater inflater;

	public PlansAdapter(List<Plan> plans, Context context) {
		this.plans = plans;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanRowHolder holder;
		Plan plan = plans.get(position);

		// Views are looked up only when a row is first inflated; a recycled row must already carry
		// the PlanRowHolder tag set here.
		if (convertView == null) { //first run
			convertView = inflater.inflate(R.layout.plans_list_row, null);

			holder = new PlanRowHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.main_plan_row);
			holder.titleView = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_title);
			holder.descriptionView = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_description);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.plans_row_arrow);
			holder.timeLeftView = (TextView) convertView.findViewById(R.id.plans_row_time_left);
			holder.activeLabel = (TextView) convertView.findViewById(R.id.plans_row_text_active);
			
			holder.descriptionView.setMaxSizeInDP(20);
			holder.titleView.setMaxSizeInDP(20);

			convertView.setTag(holder);
		} else {
			holder = (PlanRowHolder) convertView.getTag();
		}

		// The title view shows plan.description, which PlansResponseHandler reads from "n". The
		// description view shows plan.name, read from "ds".
		holder.descriptionView.setText(plan.name);
		holder.titleView.setText(plan.description);

		// Both branches set the same properties, because a recycled row may still carry the other
		// state's drawables, colors and visibilities.
		if (plan.isActive) {
			holder.rowLayout.setBackground(context.getResources().getDrawable(R.drawable.button_shadow_green));
			holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_active));
			holder.titleView.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.descriptionView.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.activeLabel.setVisibility(View.VISIBLE);
			holder.timeLeftView.setVisibility(View.VISIBLE);
			final String timeLeft = plan.badge;
			
			// The badge acts as a cache: once PlanTimeLeftHandler stores a non-empty value, later
			// redraws bind it directly instead of requesting the plan again.
			if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(timeLeft)) {
				GetPlanTask task = new GetPlanTask(new PlanTimeLeftHandler(this, holder, plan), plan.planId);
				task.execute();
			} else {
				bindTimeLeft(holder, timeLeft, plan.currency);
			}
		} else {
			holder.rowLayout.setBackgroundResource(R.drawable.button_shadow_white);
			holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));
			holder.titleView.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.descriptionView.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.activeLabel.setVisibility(View.GONE);
			holder.timeLeftView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Fills the plan_time_left format string with the time-left text and the currency, in that
	 * order. PlanTimeLeftHandler also calls it.
	 */
	public final void bindTimeLeft(PlanRowHolder holder, final String timeLeft, final String currency) {
		String template = context.getString(R.string.plan_time_left);
		holder.timeLeftView.setText(String.format(template, timeLeft, currency));
	}

	/**
	 * Stored in the row's tag; its fields are set once, when the row is inflated.
	 */
	public class PlanRowHolder {
		public TextLengthDependantTextView titleView;
		public TextLengthDependantTextView descriptionView;
		public ImageView arrowView;
		public RelativeLayout rowLayout;
		public TextView timeLeftView;
		public TextView activeLabel;

	}
}
