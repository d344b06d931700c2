/*
 * On click, builds a BuyPlanTask for the fragment's plan, action listener and context, then lets
 * confirmPurchase run it only if the user confirms.
 */
package app.plans.ui;

import android.view.View;

import app.plans.task.BuyPlanTask;

public class BuyClickListener implements View.OnClickListener {

	public final PlanInfoFragment fragment;

	public BuyClickListener(PlanInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		BuyPlanTask purchaseServerTask = new BuyPlanTask(fragment.actionListener, fragment.plan.planId, fragment.context);
		PlanInfoFragment.confirmPurchase(fragment, purchaseServerTask);
	}
}
