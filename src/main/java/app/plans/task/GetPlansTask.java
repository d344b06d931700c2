/*
 * Requests the plan list while a cancellable progress dialog is shown. Results go through
 * PlanAsyncTask, which sends an empty response to onSuccess and any other text to onError.
 */
package app.plans.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cloudphone.xwebphone.R;

public class GetPlansTask extends PlanAsyncTask {
    public Activity activity;
    public ProgressDialog progressDialog;

    public GetPlansTask(PlanResultListener listener, Activity activity) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(String result) {
        // hide progress bar dialog
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        super.onPostExecute(result);
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setCancelable(true);
        // Back press can cancel the dialog, but touches outside it do not.
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the task means AsyncTask calls onCancelled instead of onPostExecute,
                // so neither listener method runs.
                GetPlansTask.this.cancel(true);
            }
        });

        progressDialog.setMessage(this.activity.getString(R.string.profile_progress_message));
        progressDialog.show();
    }

    @Override
    public String getAction() {
        return "getPlans";
    }
}
