/*
 * Shows a group chat's avatar and name. The avatar is loaded from a .jpg named after the event
 * number in the hidden avatars storage folder, when that file exists. Otherwise the loader gets a
 * null URI, with the thread name in both cases. The name view shows the thread name, or a generic
 * group chat label when the name is empty.
 */
package app.chat.attachment;

import android.text.TextUtils;

import com.cloudphone.xwebphone.R;

import app.util.StringHelpers;
import unique.packagename.util.StorageUtils;

public class GroupAvatarAdapter extends AvatarThreadAdapter {
	public GroupAvatarAdapter(int avatarRes) {
		super(avatarRes);
	}

	@Override
	public void setupAvatar(ViewHolder holder) {
		super.setupAvatar(holder);
			String filePath = StringHelpers.appendTwoStrings(new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")),
					holder.event.number, ".jpg");
			String sipUrl = holder.event.thread.name;
			if (StringHelpers.fileExists(filePath)) {
				// The path is prefixed with "file:/" so the image loader receives a file URI
				// rather than a bare path.
				holder.imageLoader.displayAvatar(StringHelpers.concatTwoStrings("file:/", filePath),
						holder.avatarView, sipUrl, true);
			} else {
				holder.imageLoader.displayAvatar(null, holder.avatarView, sipUrl, true);
			}

		if (holder.nameView != null) {
			if (TextUtils.isEmpty(sipUrl)) {
				holder.nameView.setText(R.string.msg_threads_group_chat);
			} else {
				holder.nameView.setText(sipUrl);
			}
		}
	}
}
