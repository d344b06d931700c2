/*
 * Shows a location reply as the type 1 attachment label and loads a 300 by 300 map image built
 * from the event's coordinates.
 */
package app.messages.replay.entry;

import android.util.Log;
import android.view.View;

import app.util3.AttachmentType;
import unique.packagename.events.data.LocationEventData;

public class LocationEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		holder.body.setText(AttachmentType.getAttachmentLabel(holder.body.getContext(), 1));
	}

	@Override
	public void hideImage(ViewHolder holder) {
		// If reading the coordinates throws NumberFormatException, the failure is logged and no
		// map is requested.
		try {
			LocationEventData data = (LocationEventData) holder.data;

			String url = data.buildMapUrl(data.getLatitude(), data.getLongitude(), 300, 300);
			holder.imageLoader.displayImage(url, holder.image);
		} catch (NumberFormatException e) {
			Log.w("LocationTinyEventEntry", "Could not parse doubles", e);
		}
		// Runs whether or not loading started, so the slot is shown even after a parse failure.
		holder.image.setVisibility(View.VISIBLE);
	}
}
