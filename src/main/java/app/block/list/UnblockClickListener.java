/*
 * Unblocks one contact when its dialog button is clicked. The unblock request is sent off the UI
 * thread. Only when the server answers OK is the phone's blocked flag cleared in a contacts batch
 * and the contact removed from the activity's adapter on the UI thread.
 */
package app.block.list;

import android.content.Context;
import android.view.View;

import app.contacts.sync.ContactOperations;
import app.contacts.sync2.BatchOperation;
import app.device.CommonUtils;
import app.http.BlockHttpAction;
import androidx.appcompat.app.AlertDialog;

import com.jalvatra.contacts.Contact;

import unique.packagename.block.BlockListActivity;
import unique.packagename.http.HttpActionResponse;

public class UnblockClickListener implements View.OnClickListener {

	public final BlockListActivity activity;
	public final Contact contact;
	public final int position;
	public final AlertDialog dialog;

	public UnblockClickListener(BlockListActivity activity, Contact contact, int position, AlertDialog dialog) {
		this.activity = activity;
		this.contact = contact;
		this.position = position;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BlockHttpAction action = new BlockHttpAction(false, contact.getFirstVisiblePhone().normalizedNumber);
				// Any other status leaves both the local contact and the list unchanged, with no
				// message.
				if(CommonUtils.executeHttpActions(activity, action).getStatus() == HttpActionResponse.Status.OK) {
					Context context = activity;
					BatchOperation batch = new BatchOperation(context, context.getContentResolver());
					long id = contact.id;
					new ContactOperations(id, batch).updateBlocked(contact.getFirstVisiblePhone(), false, contact);
					batch.apply();
					// Adapter and view changes must happen on the UI thread, so they are posted
					// there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.contactAdapter.contacts.remove(contact);
							activity.contactAdapter.notifyDataSetChanged();
							// The message view is shown once the last contact is gone.
							if(activity.contactAdapter.getCount() == 0) {
								activity.messageView.setVisibility(View.VISIBLE);
							} else {
								activity.messageView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}).start();
		// The dialog closes at once, before the request has finished.
		dialog.dismiss();
	}
}
