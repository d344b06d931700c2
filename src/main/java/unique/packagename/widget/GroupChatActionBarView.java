/*
 * Fills a chat action bar with a group chat's avatar, title and member list, and switches between
 * that member subtitle and a typing line. updateHeader loads the avatar, sets the title from the
 * thread data and then rebuilds the subtitle through updateMemberNames. updateTypingState reads
 * the public members list. When the list is empty it shows the subtitle; otherwise it shows a
 * typing line naming the first member and drives the shared typingIndicator animation.
 */
package unique.packagename.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

import com.cloudphone.xwebphone.R;

import app.util.StringHelpers;

import java.util.ArrayList;
import java.util.Collections;

import app.account2.SettingsManagerImpl;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatActionBarView extends ActionBarView {

	/**
	 * Only emptiness and the first entry's display name matter here: emptiness picks which line is
	 * visible, and the first name is the one shown as typing.
	 */
	public ArrayList<GroupChatMemberData> members = new ArrayList<GroupChatMemberData>();

	/**
	 * These three views are looked up in initViews and stay null until it has run.
	 */
	public View callStateView;
	public View headerInfoView;
	public Chronometer callDurationView;

	public GroupChatActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews() {
		super.initViews();
		callStateView = findViewById(R.id.call_state);
		headerInfoView = findViewById(R.id.header_info);
		callDurationView = (Chronometer) findViewById(R.id.call_duration);
	}

	public void loadAvatar(String id, GroupChatThreadData groupChatThreadParam) {
		// Avatars are looked up as <id>.jpg in the hidden storage avatars folder. When no such
		// file exists, the loader gets a null path plus the thread name, or an empty name when
		// there is no thread.
		String path = StorageUtils.getHiddenStoragePath("avatars/") + id + ".jpg";
		if (StringHelpers.fileExists(path))
			AppImageLoader.getInstance().displayAvatar(path, avatar, groupChatThreadParam != null ? groupChatThreadParam.name : "", true);
		else {
			if (groupChatThreadParam != null)
				AppImageLoader.getInstance().displayAvatar(null, avatar, groupChatThreadParam.name, true);
			else
				AppImageLoader.getInstance().displayAvatar(null, avatar, "", true);
		}
	}

	public final void updateMemberNames(GroupChatThreadData thread) {
		// A null thread leaves the current subtitle text unchanged.
		if (thread == null)
			return;

		ArrayList<String> names = new ArrayList<String>();
		String currentName = SettingsManagerImpl.getInstance().getUserName();

		for(GroupChatMemberData member : thread.getMembers()) {
			// only joined and waiting members are listed
			int ordinal = member.getStatus().ordinal();
			if (ordinal != GroupChatMemberData.Status.JOINED.ordinal() && ordinal != GroupChatMemberData.Status.WAITING.ordinal())
				continue;

			// The current user is skipped here and appended as the localized "me" text after
			// sorting, so it always comes last.
			if(currentName.equals(member.getMemberId()))
				continue;

			// The contact is resolved before the display name is read.
			member.resolveContact();

			String toShow = null;
			String displayName = member.getDisplayName();
			// Only the first word of a display name is shown, so "Ann Lee" becomes "Ann". Members
			// with an empty display name are left out entirely.
			if (!TextUtils.isEmpty(displayName)) {
				if (displayName.contains(" "))
					toShow = displayName.split(" ")[0];
				else
					toShow = member.getDisplayName();
			}
			if (toShow != null)
				names.add(toShow);
		}

		// String natural order is case sensitive, so "bob" sorts after "Zoe".
		Collections.sort(names);
		names.add(getContext().getString(R.string.gc_me_text));

		// For example, Bob, Ann and the user give "Ann, Bob, <me text>".
		subtitle.setText(TextUtils.join(", ", names));
	}

	public void updateHeader(String number, GroupChatThreadData threadFromLoader) {
		loadAvatar(number, threadFromLoader);
		// With a null thread the title is left as it was. An empty name falls back to the new
		// group chat string.
		if (threadFromLoader != null) {
			if (TextUtils.isEmpty(threadFromLoader.name))
				title.setText(R.string.push_notyfication_new_gc);
			else
				title.setText(threadFromLoader.name);
		}
		updateMemberNames(threadFromLoader);
	}

	public final void updateTypingState() {
		if (members.isEmpty()) {
			typingCount.setVisibility(View.GONE);
			subtitle.setVisibility(View.VISIBLE);
			typingIndicator.stopAnimation();
		}
		else {
			// Only the first member's name is shown, followed by a space and the typing text,
			// however many members the list holds.
			final String reference = members.get(0).getDisplayName();
			typingText.setText(StringHelpers.appendPair(reference, " ").append(getContext().getString(R.string.message_typing)).toString());
			typingCount.setVisibility(View.VISIBLE);
			subtitle.setVisibility(View.GONE);
			SendingIndicator indicator = typingIndicator;
			// start the animation only if it is not already scheduled
			if (!indicator.handler.hasMessages(1)) {
				// The frame for the current stage is loaded, then advanceStage moves to the next
				// stage, redraws and queues the message that keeps the cycle running.
				indicator.loadFrame();
				indicator.advanceStage();
			}
		}
	}
}
