/*
 * Shows an audio reply as the attachment label, with the duration appended when known, and always
 * hides the image slot.
 */
package app.messages.replay.entry;

import android.view.View;

import app.util3.AttachmentType;
import app.util3.DateTimeUtils;

import unique.packagename.events.data.AudioAttachmentEventData;

public class AudioEntry extends BaseReplayEntry {

    @Override
    public void bindBody(ViewHolder holder) {
		// The data4 value is read as a count of seconds for formatDuration.
		int seconds = ((AudioAttachmentEventData) holder.data).getDataInt("data4");
		// Zero or negative seconds leave the bare label with no parentheses.
		holder.body.setText(new StringBuilder()
			.append(AttachmentType.getAttachmentLabel(holder.body.getContext(), 4))
			.append(seconds > 0 ? (" (" + DateTimeUtils.formatDuration(seconds) + ")") : "")
		.toString());
	}
	
	@Override
	public void hideImage(ViewHolder holder) {
		holder.image.setVisibility(View.GONE);
	}

}
