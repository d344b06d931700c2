/*
 * Shows one plan's details and lets the user buy, extend or cancel it. onCreateView finds the
 * views and creates the listeners. onViewCreated then reads the plan from the activity intent,
 * sets up the buy button, and either shows the cached features or requests them with GetPlanTask;
 * PlanDetailsHandler receives that reply. Buy and cancel tasks go through confirmPurchase, and
 * PurchaseResponseHandler handles their results by updating the plan and calling updateButtons.
 */
package app.plans.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.base.TrackedListFragment;
import app.balance.CurrencyFormatter;
import app.plans.task.BuyPlanTask;
import app.plans.task.CancelPlanTask;
import app.plans.task.GetPlanTask;
import app.plans.task.PlanResultListener;
import app.util.StringHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.plans.Plan;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class PlanInfoFragment extends TrackedListFragment {
	/**
	 * Set in onViewCreated; the click listeners and result handlers read it, so they rely on that
	 * having run.
	 */
	public Plan plan;
	public Context context;
	/**
	 * PlanDetailsHandler receives GetPlanTask replies, both on first load and after a purchase.
	 */
	public PlanResultListener detailsListener;
	public PlanResultListener actionListener;
	public TextView buyButton;
	public TextView valueView;
	public TextView descriptionView;
	public TextView timeLeftView;
	public LinearLayout descriptionLayout;
	public RelativeLayout termsRow;

	/**
	 * The caller builds the task, but only the Confirm button executes it; Cancel leaves it unrun.
	 */
	public static void confirmPurchase(PlanInfoFragment fragment, BuyPlanTask purchaseServerTask) {
		// show confirm dialog
		String title = "Please confirm";

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
		builder.setMessage(title);

		builder.setPositiveButton("Confirm", new ConfirmDialogListener(fragment, purchaseServerTask));
		builder.setNegativeButton("Cancel", new DismissDialogListener(fragment));

		builder.show();
	}

	public static void showMessage(PlanInfoFragment fragment, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
		builder.setMessage(title);
		builder.setPositiveButton("OK", new CancelDialogListener(fragment));
		builder.show();
	}

	/**
	 * Returns each element's "n" string in order; an empty array gives an empty list, and an
	 * element without "n" throws, so no partial list is returned.
	 */
	public static ArrayList<String> parseNames(JSONArray resultArray) throws JSONException {
		ArrayList<String> names = new ArrayList<String>();

		for (int i = 0; i < resultArray.length(); ++i) {
			JSONObject feature = resultArray.getJSONObject(i);
			String name = feature.getString("n");
			names.add(name);
		}

		return names;
	}

	/**
	 * Only the first element is read, and an empty array gives "". "as" is an amount in unit "ut".
	 * The result is expressed in unit "ft": seconds when "ft" is "ss", minutes otherwise.
	 */
	public static String formatTimeLeft(Context context, JSONArray resultArray) throws JSONException {
		String timeLeft = "";

		if (resultArray.length() > 0) {
			JSONObject firstResult = (JSONObject) resultArray.get(0);
			int timeLeftInt = firstResult.getInt("as");
			String unitTo = firstResult.getString("ut");
			String unitFrom = firstResult.getString("ft");
			// This is computed from the raw amount before conversion. For as=30, ut="ss", ft="mm",
			// it is true; the amount becomes 30/60=0, and the text is "< 1 " plus the minutes
			// string.
			boolean resultIsLessThanMin = unitTo.equals("ss") && timeLeftInt < 60 && timeLeftInt != 0;

			// The division is integer arithmetic. ut="mm", ft="ss", as=2 gives 120 seconds, and
			// ut="ss", ft="mm", as=150 gives 2 minutes. Equal units keep the amount, unless
			// isEmptyString reports "ft" empty, which also divides by 60.
			if (!unitFrom.equals(unitTo)) {
				if (unitFrom.equals("ss")) {
					timeLeftInt *= 60;
				} else
					timeLeftInt /= 60;

			} else if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(unitFrom))
				timeLeftInt /= 60;

			if (unitFrom.equals("ss"))
				timeLeft = timeLeftInt + " " + context.getString(R.string.plan_sec);
			else {
				String minutesText = timeLeftInt + " " + context.getString(R.string.plan_min);
				if (resultIsLessThanMin)
					timeLeft = StringHelpers.buildIntMessage("< ", timeLeftInt + 1, " ").append(context.getString(R.string.plan_min)).toString();
				else
					timeLeft = minutesText;
			}
		}

		return timeLeft;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plan_info_activity, container, false);

		buyButton = (TextView) view.findViewById(R.id.plan_info_row_buy_click_receiver);
		valueView = (TextView) view.findViewById(R.id.plan_info_row_value);
		descriptionView = (TextView) view.findViewById(R.id.plan_info_destrtipction);
		descriptionLayout = (LinearLayout) view.findViewById(R.id.plan_info_row_layout_value_destrtiption);
		timeLeftView = (TextView) view.findViewById(R.id.plan_info_time_left);
		termsRow = (RelativeLayout) view.findViewById(R.id.plan_terms_row);
		context = this.getActivity();

		// This is the buy action for inactive plans; updateButtons replaces it for active ones.
		buyButton.setOnClickListener(new BuyClickListener(this));
		// Both handlers must exist before onViewCreated, which passes detailsListener to
		// GetPlanTask.
		detailsListener = new PlanDetailsHandler(this);
		actionListener = new PurchaseResponseHandler(this);
		termsRow.setOnClickListener(new TermsClickListener(this));
		return view;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		// The activity intent must carry a "key_plan" parcelable, since the reads below use it
		// directly.
		plan = extras.getParcelable("key_plan");
		
		this.setActionBarTitle(plan.description);
		
		// Active plans get the cancel, extend or buy layout with a time-left label. Inactive plans
		// show the buy button, the plan name and the discounted price.
		if (plan.isActive) {
			updateButtons();
		} else {
			buyButton.setText(R.string.plan_info_buy);
			buyButton.setVisibility(View.VISIBLE);
			descriptionLayout.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(plan.name);
			timeLeftView.setVisibility(View.GONE);
			valueView.setText(CurrencyFormatter.formatAmount(plan.discountRate));
		}

		// A null features list means none is cached. The list then stays empty until
		// PlanDetailsHandler installs an adapter.
		if (plan.features == null) {
			GetPlanTask task = new GetPlanTask(detailsListener, plan.planId);
			task.execute();
		} else {
			setListAdapter(new PlanInfoAdapter(context, plan.features));
		}
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * isFree without isPopular turns the button into a red cancel action. Otherwise it buys,
	 * labelled extend when both flags hold. PurchaseResponseHandler calls this again after a
	 * purchase.
	 */
	public final void updateButtons() {
		if (plan.isFree && !plan.isPopular) {
			buyButton.setText(R.string.plan_info_cancel);
			buyButton.setBackgroundResource(R.color.red);
			buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CancelPlanTask task = new CancelPlanTask(actionListener, plan.planId, context);
					confirmPurchase(PlanInfoFragment.this, task);
				}
			});
		} else {
			if (plan.isPopular && plan.isFree) {
				buyButton.setText(R.string.plan_info_extend);
			} else {
				buyButton.setText(R.string.plan_info_buy);
			}

			buyButton.setBackgroundResource(R.color.vippie_green);
			buyButton.setOnClickListener(new BuyClickListener(this));
			valueView.setText(CurrencyFormatter.formatAmount(plan.discountRate));
		}

		descriptionLayout.setVisibility(View.GONE);
		descriptionView.setVisibility(View.GONE);
		timeLeftView.setVisibility(View.VISIBLE);
		updateTimeLeft();
	}

	/**
	 * A null badge clears the label. An empty badge still fills the plan_time_left template,
	 * together with the currency.
	 */
	public final void updateTimeLeft() {
		if (plan.badge == null) {
			timeLeftView.setText("");
		} else {
			String template = context.getString(R.string.plan_time_left);
			timeLeftView.setText(String.format(template, plan.badge, plan.currency));
		}
	}

	@Override
	public String getTitle(Context context) {
		// No title comes from here; onViewCreated sets the action bar title from the plan
		// description.
		return null;
	}
}
