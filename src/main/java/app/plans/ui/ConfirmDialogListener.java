/*
 * Positive-button listener that calls execute() on the given BuyPlanTask when clicked; the
 * fragment argument is not kept.
 */
package app.plans.ui;

import android.content.DialogInterface;

import app.plans.task.BuyPlanTask;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public final BuyPlanTask purchaseServerTask;

	public ConfirmDialogListener(PlanInfoFragment fragment, BuyPlanTask purchaseServerTask) {
		this.purchaseServerTask = purchaseServerTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		purchaseServerTask.execute();
	}
}
