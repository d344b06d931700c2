/*
 * Fetches the list of recharge amounts over SOAP in the background and shows them in the account
 * screen's list. onPreExecute may open a progress dialog. doInBackground builds the request with
 * the subclass's factory, posts it to the shop server URL from settings and wraps the outcome in
 * an AutoChargeResult. onPostExecute turns a successful response into ProductAmount rows. A
 * 30-second message on the handler cancels a slow task, which then goes to onCancelled and an
 * error dialog instead.
 */
package app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cloudphone.xwebphone.R;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

import app.account2.SettingsManagerImpl;
import app.recharge.ProductAmount;
import app.logging.AppLogger;
import unique.packagename.features.recharge.AccountFragmentActivity;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class AutoChargeTask extends AsyncTask<Void, Void, AutoChargeResult> {
    /** The context */
    public Context context;
    /** Processing dialog */
    public ProgressDialog progressDialog;
    /** Display progress boolean */
    public boolean showProgress;

    /**
     * showProgress must stay the same for the whole run, because onPreExecute, onPostExecute and
     * onCancelled all check it to create or dismiss progressDialog.
     */
    public AutoChargeTask(Context context, boolean showProgress)
    {
        this.context = context;
        this.showProgress = showProgress;
    }

    /** Cancels the task when the timeout message arrives */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the timeout posted by doInBackground, and the isCancelled check stops a
            // second cancel on a task that is already cancelled.
            if (msg.what == 0 && !isCancelled()) {
                cancel(true);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public AutoChargeResult doInBackground(Void... params) {
        // Arms the 30000 ms (30 s) timeout; if the call is still running when it fires, the
        // handler cancels the task.
        handler.sendEmptyMessageDelayed(0, 30000);
        AutoChargeResult result;

        // This only works when the task is an AccountFragmentActivity.LoadRechargeAmountsTask; any
        // other subclass fails with ClassCastException here.
        AutoChargeRequestFactory factory = ((AccountFragmentActivity.LoadRechargeAmountsTask) this).requestFactory;

        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(120);
            envelope.dotNet = true;

            // create request
            SoapObject request = factory.buildRequest();

            envelope.bodyOut = request;

            // create transport object and make call
            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    SettingsManagerImpl.getInstance().settingsStore.settings.get("shop_server_url").value);
            String url = "http://www.jalvatra.com/GetAutoChargeAmounts";
            // This is the SOAP action sent with the call; the endpoint itself comes from the
            // shop_server_url setting above.
            androidHttpTransport.call(url, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            // Code 1 marks success and carries the response object; onPostExecute reads the
            // response only for this code.
            return new AutoChargeResult(1, response, null);

        } catch (IOException ex) {
            AppLogger.log.error("IOStream problem with connection to remote server", ex);
            // Code 2 marks a failed call with no response; other exception types are not caught
            // and leave doInBackground.
            result = new AutoChargeResult(2, null, ex);
        } catch (XmlPullParserException ex) {
            AppLogger.log.error("XmlPullParserException problem with connection to remote server", ex);
            result = new AutoChargeResult(2, null, ex);
        }

        return result;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // This runs instead of onPostExecute after cancel, for example when the timeout fires, so
        // the dialog must be dismissed here too.
        if (showProgress) {
            progressDialog.dismiss();
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.regstate_error_title);
        builder.setMessage(R.string.regstate_server_error);
        builder.setPositiveButton(R.string.callback_message_ok, null);
        builder.show();
    }

    @Override
    public void onPostExecute(AutoChargeResult result) {
        if (showProgress) {
            progressDialog.dismiss();
        }

        AccountFragmentActivity.LoadRechargeAmountsTask task = (AccountFragmentActivity.LoadRechargeAmountsTask) this;
        if (result.code == 1) {
            SoapObject response = result.request;
            // One ProductAmount is built per child of the response from that item's Amount and
            // Description, so a response with three items gives a three-element array.
            ProductAmount[] amounts = new ProductAmount[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject item = (SoapObject) response.getProperty(i);
                // Amount arrives as text, and a value that is not a number makes parseDouble throw
                // NumberFormatException on the UI thread.
                Double amount = Double.parseDouble(item.getPropertyAsString("Amount"));
                String description = item.getPropertyAsString("Description");
                amounts[i] = new ProductAmount(amount, description);
            }
            String infolog = String.format("GetRechargeAmountListSoapRequest: Response status: OK : %s", Arrays.toString(amounts));
            AppLogger.log.info(infolog);
            AccountFragmentActivity activity = task.getActivity();
            activity.rechargeList.setAdapter(activity.new RechargeAmountAdapter(activity, R.layout.recharge_list_row, amounts));
        } else {
            // On failure only a log line is written, and the list keeps its current contents.
            String infolog = String.format("GetRechargeAmountListSoapRequest: Response status: FAILED");
            AppLogger.log.info(infolog);
        }
    }

    @Override
    public void onPreExecute() {

        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getText(R.string.callback_message_connecting));
        }
    }
}
