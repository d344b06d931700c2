/*
 * Callback pair through which plan tasks deliver the response text on success or on error.
 */
package app.plans.task;

public interface PlanResultListener {
    void onSuccess(String response);

    void onError(String error);
}
