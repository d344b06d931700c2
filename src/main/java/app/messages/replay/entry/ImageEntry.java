/*
 * Shows an image reply as the type 2 attachment label, and hideImage loads the event's thumbnail
 * into the image slot with rounded avatar options instead of hiding it.
 */
package app.messages.replay.entry;

import app.util3.AttachmentType;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class ImageEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		holder.body.setText(AttachmentType.getAttachmentLabel(holder.body.getContext(), 2));
	}
	
	@Override
	public void hideImage(ViewHolder holder) {
		String thumbPath = ((ImageAttachmentEventData) holder.data).getThumbPath();
		holder.imageLoader.displayImage(thumbPath, holder.image, AppImageLoader.roundedAvatarOptions);
	}

}
