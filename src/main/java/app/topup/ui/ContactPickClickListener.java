/*
 * Opens the transfer contact picker for a result. The result returns to TransferActivity's
 * onActivityResult with request code 10001.
 */
package app.topup.ui;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.transfer.ContactPickerForTransfer;
import unique.packagename.features.transfer.TransferActivity;

public class ContactPickClickListener implements View.OnClickListener
{
	public final TransferActivity activity;

	public ContactPickClickListener(TransferActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.startActivityForResult(new Intent(this.activity, ContactPickerForTransfer.class), 10001);
	}
}
