/*
 * Lets the user send balance credit to a contact. The send button stays disabled until
 * onActivityResult receives a contact id, looks the contact up and finds a phone number, which is
 * stored formatted in contactUri. The click listeners set in onCreate drive picking and sending. A
 * result then arrives through postResult, which queues it on resultHandler. On success the handler
 * shows a toast, refreshes the balance and closes the activity; on failure it reports the reason
 * and stays open.
 */
package unique.packagename.features.transfer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.CommonUtils;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import app.base.BaseActivity;
import app.contacts.ui.ContactsDao;
import app.core2.AppServices;
import app.balance.BalanceManager;
import app.topup.ui.ContactPickClickListener;
import app.topup.ui.TransferStartClickListener;
import o.a.sip.PhoneNumbers;

import org.json.JSONObject;

import unique.packagename.features.balance.IBalanceHandler;
import app.logging.AppLogger;

public class TransferActivity extends BaseActivity {
	public static final int[] AMOUNTS = {1 , 5, 10};

	public EditText	amountEdit;
	public TextView	contactView;
	public boolean		hasContact = false;
	public LinearLayout sendButton;
	public LinearLayout selectButton;

	public String contactUri;
	public String amount;

	 /**
	  * Created without a Looper argument, so it runs on the thread that built the activity,
	  * normally the main thread; only what 0 is handled.
	  */
	 public Handler resultHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (progressDialog != null)
					progressDialog.dismiss();

				String text = "";
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					// A missing or false "result" counts as failure; on success the amount string
					// is appended to the success message.
					if (json.optBoolean("result", false)) {
						Toast.makeText(TransferActivity.this, getString(R.string.transfer_balance_success) + amount, Toast.LENGTH_LONG).show();
						IBalanceHandler balanceHandler = ((AppServices)AppServices.getInstance()).balanceHandler;
						if (balanceHandler != null)
							((BalanceManager)balanceHandler).onAction(TransferActivity.this, IBalanceHandler.OnAction.REFRESH, new String[0]);
						TransferActivity.this.finish();
						return;
					} else {
						text = getString(R.string.transfer_balance_failed);
						JSONObject jsError = json.optJSONObject("error");
						String reason = getString(R.string.transfer_balance_reason_unknown);
						if (jsError != null)
							reason = jsError.optString("message", reason);
						// The failure text is filled by String.format with the server's
						// error.message, or with the unknown-reason text when there is none.
						text = String.format(text, reason);
					}
				} else {
					// A null result reports the generic transfer error instead of a server reason.
					text = getString(R.string.transfer_balance_failed);
					text = String.format(text, getString(R.string.transfer_error));
				}
				Toast.makeText(TransferActivity.this, text, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Can be called from any thread; the message is handled later on the handler's thread, so the
	 * toast and finish run there.
	 */
	public static void postResult(TransferActivity activity, JSONObject result) {
		Message msg = activity.resultHandler.obtainMessage(0, result);
		activity.resultHandler.sendMessage(msg);
	}

	public ProgressDialog progressDialog;

    @Override public String getTitleText() {
	    return getString(R.string.account_transfer);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 10001 that came back with RESULT_OK are handled; a cancel
		// leaves the current contact in place.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			long contactId = data.getLongExtra("contactId", 0);
			final Contact contact = ((ContactsDao)CommonUtils.contactLookup).getContactById(contactId);
			if (contact.getFirstVisiblePhone() != null) {
				contactView.setVisibility(View.VISIBLE);
				// The stored contactUri is the display-formatted number, not the raw one.
				contactUri = contact.getFirstVisiblePhone().getNumber();
				contactUri = PhoneNumbers.formatForDisplay(contactUri);
				contactView.setText(String.format(getString(R.string.transfer_text_to), contactUri));
				hasContact = true;
				sendButton.setEnabled(true);
			} else {
				// A contact with no visible phone hides the label but leaves hasContact and the
				// send button as an earlier pick left them.
				contactView.setVisibility(View.GONE);
				AppLogger.log.warn("No uri in activity result!");
			}
		}
	}

	@Override public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.credit_transfer);
		// The first entry of AMOUNTS sets the starting amount, so amount begins as "1".
		amount = String.valueOf(AMOUNTS[0]);

		selectButton = (LinearLayout)findViewById(R.id.transfer_select_btn);

		contactView = (TextView)findViewById(R.id.transfer_contact);

		amountEdit = (EditText)findViewById(R.id.transfer_amount_editText);

		sendButton = (LinearLayout)findViewById(R.id.transfer_send_btn);
		// Stays disabled until a contact with a phone has been picked.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new TransferStartClickListener(this));

		selectButton.setOnClickListener(new ContactPickClickListener(this));
	}

	@Override public void onPause() {
		super.onPause();
		// Dismissed on every pause, even when the activity stays alive.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
