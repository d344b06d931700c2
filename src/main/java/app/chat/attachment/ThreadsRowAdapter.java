package app.chat.attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.HashMap;

import app.cache.store.Destroyable;
import app.device.CommonUtils;
import app.events.ui.CursorContext;
import app.events.ui.HtmlImageGetter;
import app.events.ui.HtmlTextFormatter;
import app.util.StringHelpers;
import app.util3.AttachmentType;
import app.util3.DateTimeUtils;
import unique.packagename.contacts.dialog.GroupChatBadgeFragmentActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;

/**
 * Binds a group chat row in the threads list: unread counter, subject as name, typing state or a
 * last-message summary, and the group avatar.
 */
public class ThreadsRowAdapter extends EventEntry {
	/**
	 * Replaced on every newView call, so bindView uses the getter from the most recently inflated
	 * row.
	 */
	public HtmlImageGetter imageGetter;

	@Override
	public void bindView(View view, Context context, Cursor cursor,
						 CursorContext highlight, Destroyable fragment) {
		super.bindView(view, context, cursor, highlight, fragment);

		ThreadViewHolder holder = (ThreadViewHolder) view.getTag();
		/**
		 * Display new messages counter
		 */
		if (holder.number != null) {
			// isNew holds the unread count. A positive count shows the badge and turns the date
			// violet, otherwise both are reset.
			final int newMessages = holder.event.isNew;
			if (newMessages > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(Integer.toString(newMessages));

				holder.dateView.setTextColor(context.getResources().getColor(
						R.color.vippie_violet));
			} else {
				holder.number.setVisibility(View.GONE);

				holder.dateView.setTextColor(context.getResources().getColor(
						R.color.vippie_dark_gray));
			}
		}

		/**
		 * Hide unused external icon
		 */
		if (holder.externalIcon != null) {
			holder.externalIcon.setVisibility(View.GONE);
		}

		/**
		 * Show group subject as name
		 */
		if (holder.nameView != null) {
			final String groupSubjectStr = holder.event.thread.name;
			if (TextUtils.isEmpty(groupSubjectStr)) {
				holder.nameView.setText(R.string.msg_threads_group_chat);
			} else {
				holder.nameView.setText(groupSubjectStr);
			}
		}

		if (holder.event.thread.isArchived) {
			holder.archivedLabel.setVisibility(View.VISIBLE);
			holder.stateView.setVisibility(View.GONE);
		}

		/**
		 * Display bottom message
		 */
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupChatBadgeFragmentActivity.class);
				intent.putExtra("extra_address", holder.event.number);
				context.startActivity(intent);
			}
		});
		// Group notification subtypes show generated notification text in place of a message body.
		if (EventsContract.GroupChatNotification.SubType.fromSubtype(holder.event.subType) != null) {
			holder.body.setText(CommonUtils.getGroupChatNotificationText(context,
					holder.event, getDisplayName(holder)));
		} else {
			// The typing map is keyed by the group number and holds the typer's address. A matching
			// contact shows its name, otherwise the raw address is shown.
			HashMap<String, String> typingGroups = ((SipManager) SipManager.getInstance()).messagesManager.typingStates;
			if (typingGroups.containsKey(holder.event.thread.number)) {
				// User is typing, show it in chat threads
				Contact c = CommonUtils.contactLookup.findContact(typingGroups.get(holder.event.thread.number), true);
				if (c != null) {
					holder.body.setText(Html.fromHtml(context.getString(R.string.gc_typing,c.name)));
				} else {
					holder.body.setText(Html.fromHtml(context.getString(R.string.gc_typing,typingGroups.get(holder.event.thread.number))));
				}
				holder.body.setTextColor(context.getResources().getColor(
						R.color.vippie_violet));
			} else {
				holder.body.setTextColor(context.getResources().getColor(
						R.color.vippie_dark_gray));
				// Attachment subtypes show a label. 3 and 4 add a duration from data4, 5 adds
				// data2 and 6 adds data5. Any other subtype, 7 included, renders the message text.
				switch (holder.event.subType) {
					case 1:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 1));
						break;
					case 2:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 2));
						break;
					case 3:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 3)
								+ " " + DateTimeUtils.formatOptionalDuration(holder.event.getDataValue("data4")));
						break;
					case 4:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 4)
								+ " " + DateTimeUtils.formatOptionalDuration(holder.event.getDataValue("data4")));
						break;
					case 5:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 5) + " " + holder.event.getDataValue("data2"));
						break;
					case 6:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 6)
								+ " " + holder.event.getDataValue("data5"));
						break;
					case 8:
						holder.body.setText(AttachmentType.getAttachmentLabel(context, 8));
						break;
					default:
						// The text goes through HTML formatting with the shared image getter, then
						// markdown styling, then search highlighting.
						Spanned spanned = Html.fromHtml(HtmlTextFormatter
										.format(holder.event.getText()), imageGetter,
								null);
						setHighlightedText(holder.body,
								CommonUtils.applyMarkdownStyles(spanned), holder.highlight);
				}
			}
		}
	}

	public static class ThreadViewHolder extends ViewHolder {

		public TextView body;
		/**
		 * Message new counter
		 */
		public TextView number;

		/**
		 * External icon is not used
		 */
		public ImageView externalIcon;

		public TextView archivedLabel;

		public ThreadViewHolder(Destroyable destroyable) {
			super(destroyable);
		}

	}

	@Override
	public ViewHolder createViewHolder(Destroyable destroyable) {
		return new ThreadViewHolder(destroyable);
	}

	@Override
	public View newView(LayoutInflater inflater, ViewGroup parent,
						Cursor cursor, IEntryTypeProvider.ViewMode mode, Destroyable destroyable) {
		// image cache
		imageGetter = new HtmlImageGetter(inflater.getContext());

		final View view = inflateRow(inflater, cursor, R.layout.messages_threads_list_row, mode, destroyable);
		final ThreadViewHolder holder = (ThreadViewHolder) view.getTag();
		holder.body = (TextView) view.findViewById(R.id.body);
		holder.number = (TextView) view
				.findViewById(R.id.messages_threads_list_number);
		holder.externalIcon = (ImageView) view
				.findViewById(R.id.messages_threads_list_row_external);

		holder.archivedLabel = (TextView) view.findViewById(R.id.messages_thread_archived);

		return view;
	}

	@Override
	public void refreshPhoto(ViewHolder holder) {
		final ThreadViewHolder viewHolder = (ThreadViewHolder) holder;

		final String text = viewHolder.body.getText().toString();
		if (!TextUtils.isEmpty(viewHolder.event.gcFrom)
				&& text.contains(viewHolder.event.gcFrom)) {
			viewHolder.body.setText(text.replace(viewHolder.event.gcFrom,
					getDisplayName(holder)));
		}
	}

	@Override
	public void setupAvatar(ViewHolder holder) {
		super.setupAvatar(holder);
		// The avatar file path is built from the hidden "avatars/" directory, the event number and
		// a ".jpg" suffix.
		String filePath = StringHelpers.appendTwoStrings(new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")),
				holder.event.number, ".jpg");
		String sipUrl = holder.event.thread.name;
		// An existing file is shown directly from its path. Otherwise the loader gets no Uri and
		// uses the thread subject.
		if (StringHelpers.fileExists(filePath)) {
			holder.imageLoader.displayPhoto(filePath, holder.avatarView, sipUrl, 0);
		} else {
			holder.imageLoader.displayAvatar(null, holder.avatarView, sipUrl, true);
		}
		final ThreadViewHolder viewHolder = (ThreadViewHolder) holder;
    }
}
