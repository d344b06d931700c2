/*
 * Shows a video reply as the type 3 attachment label with its duration when known, and loads the
 * event's thumbnail into the image slot with rounded options.
 */
package app.messages.replay.entry;

import app.util3.AttachmentType;
import app.util3.DateTimeUtils;

import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class VideoEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		int duration = ((VideoAttachmentEventData) holder.data).getDurationMs();
		// A duration of zero or below leaves the bare label, with no parentheses.
		holder.body.setText(new StringBuilder()
			.append(AttachmentType.getAttachmentLabel(holder.body.getContext(), 3))
			.append(duration > 0 ? (" (" + DateTimeUtils.formatDuration(duration) + ")") : "")
		.toString());
	}
	
	@Override
	public void hideImage(ViewHolder holder) {
		String thumbPath = ((VideoAttachmentEventData) holder.data).getThumbPath();
		holder.imageLoader.displayImage(thumbPath, holder.image, AppImageLoader.roundedAvatarOptions);
	}

}
