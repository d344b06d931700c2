/*
 * Starts a balance transfer once a contact has been picked. It shows a wait dialog, parses the
 * amount field as an int, and runs BalanceTransferRunnable on a new thread.
 */
package app.topup.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.transfer.TransferActivity;

public class TransferStartClickListener implements View.OnClickListener
{
	public final TransferActivity activity;

	public TransferStartClickListener(TransferActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Without a picked contact, the tap does nothing.
		if (this.activity.contactUri != null)
		{
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.setTitle(R.string.please_wait);
			this.activity.progressDialog.show();

			int parsedAmount;
			try
			{
				// Text that is not an integer, such as "12.5" or an empty field, closes the
				// dialog, and nothing is sent.
				parsedAmount = Integer.parseInt(this.activity.amountEdit.getText().toString());
			}
			catch (NumberFormatException e)
			{
				this.activity.progressDialog.dismiss();
				return;
			}

			// Reformatting the parsed int normalizes the text, so "007" is stored and sent as "7".
			this.activity.amount = String.valueOf(parsedAmount);
			new Thread(new BalanceTransferRunnable(this.activity, String.valueOf(parsedAmount))).start();
		}
	}
}
