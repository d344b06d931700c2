/*
 * Handles a click on the preview's cancel button by clearing the pending reply through the entry's
 * host, cast to EventItemCallback.
 */
package app.messages.replay.entry;

import android.view.View;

import app.events.ui.EventItemCallback;

public class CancelClickListener implements View.OnClickListener {

	public final BaseReplayEntry entry;
	
	public CancelClickListener(BaseReplayEntry entry) {
		this.entry = entry;
	}
	
	@Override
	public void onClick(View v) {
		((EventItemCallback) entry.host).owner.clearReplyEvent();
	}

}
