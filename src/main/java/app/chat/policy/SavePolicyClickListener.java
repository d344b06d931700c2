/*
 * Saves the block switch for the chat's contact. The new state is sent to the server on a
 * background thread. Only on an OK reply is the contact's first visible phone updated in a local
 * contacts batch.
 */
package app.chat.policy;

import android.view.View;

import app.contacts.sync.ContactOperations;
import app.contacts.sync2.BatchOperation;
import app.device.CommonUtils;
import app.http.BlockHttpAction;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class SavePolicyClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public SavePolicyClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Boolean isBlocked = fragment.blockContactSwitch.isChecked();
				// fragment.contact must be set here, or this background thread fails before any
				// request is sent.
				BlockHttpAction action = new BlockHttpAction(isBlocked, fragment.contact.getFirstVisiblePhone().normalizedNumber);
				// Any other status is ignored and nothing is shown.
				if(CommonUtils.executeHttpActions(fragment.getContext(), action).getStatus() == HttpActionResponse.Status.OK) {
					BatchOperation batch = new BatchOperation(fragment.getContext(), fragment.getContext().getContentResolver());
					long id = fragment.contact.id;
					new ContactOperations(id, batch).updateBlocked(fragment.contact.getFirstVisiblePhone(), isBlocked, fragment.contact);
					batch.apply();
				}
			}
		}).start();
	}

}
