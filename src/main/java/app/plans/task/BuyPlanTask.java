/*
 * Sends the buy request for one plan id using GetPlanTask's parameters, with a wait dialog shown
 * from onPreExecute until onPostExecute. Unlike the base class, an all-digit response counts as
 * success.
 */
package app.plans.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class BuyPlanTask extends GetPlanTask {

    public BuyPlanTask(PlanResultListener listener, int id, Context context) {
        super(listener, id);
        this.context = context;
    }

    public ProgressDialog progressDialog;
    public Context context;

    public void onPostExecute(String result) {
        progressDialog.hide();
        // When isEmptyString reports the result empty, it becomes 999, which is all digits and so
        // goes to onSuccess.
        if(MyFirebaseMessagingService.MessagingUtils.isEmptyString(result))
            result = "999";
        String message = "xxxA Buy result is =" + result;
        AppLogger.log.info(message);

        if (listener != null) {
            // matches needs the whole string to be digits: 42 goes to onSuccess, any text such as
            // an error message goes to onError.
            if (!result.matches("\\d+")) {
                listener.onError(result);
            } else {
                listener.onSuccess(result);
            }
        }
    }

    public void onPreExecute() {
        super.onPreExecute();
        // Uses the context passed to the constructor; the dialog is hidden in onPostExecute.
        progressDialog = android.app.ProgressDialog.show(context, null, context.getString(R.string.please_wait));
    }

    @Override
    public String getAction() {
        return "buyPlan";
    }
}
