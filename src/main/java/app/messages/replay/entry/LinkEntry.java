/*
 * Shows a link reply's text as the body and loads the value from getCaption into the image slot as
 * an image address.
 */
package app.messages.replay.entry;

import unique.packagename.events.data.LinkEventData;
import unique.packagename.util.imageloader.AppImageLoader;

public class LinkEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		LinkEventData data = (LinkEventData) holder.data;
		holder.body.setText(data.getText());
	}
	
	@Override
	public void hideImage(ViewHolder holder) {
		LinkEventData data = (LinkEventData) holder.data;
		// Uses the shared loader instance rather than the holder's field, with rounded avatar
		// options.
		AppImageLoader.getInstance().displayImage(data.getCaption(), holder.image, AppImageLoader.roundedAvatarOptions);
	}

}
