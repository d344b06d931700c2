/*
 * Same request, dialog and digit-based result handling as BuyPlanTask, but sent with the action
 * cancelPlan.
 */
package app.plans.task;

import android.content.Context;

public class CancelPlanTask extends BuyPlanTask {
    public CancelPlanTask(PlanResultListener listener, int id, Context context) {
        super(listener, id, context);
    }

    @Override
    public String getAction() {
        return "cancelPlan";
    }
}
