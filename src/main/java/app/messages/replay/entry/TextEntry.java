/*
 * Shows the type 5 attachment label, a colon and a space, then the data2 value.
 */
package app.messages.replay.entry;

import app.util3.AttachmentType;

public class TextEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		holder.body.setText(AttachmentType.getAttachmentLabel(holder.body.getContext(), 5) + ": " + holder.data.getDataValue("data2"));
	}

}
