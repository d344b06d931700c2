/*
 * Routes taps on search result rows to the screen that fits the tapped row's section. The section
 * key comes from the adapter's header for the tapped group. Message and starred rows carry their
 * event and contact in the row view's tag, while contact rows are found from the child id. Message
 * rows open a one-to-one conversation or a group chat, and contact rows open a conversation with
 * one of the contact's phones.
 */
package search;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import app.chat.attachment.EventEntry;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import app.device.CommonUtils;

import unique.packagename.events.data.EventData;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessagesFragmentActivity;

public class SearchChildClickListener implements ExpandableListView.OnChildClickListener {

	/**
	 * The fragment whose adapter is read on each tap and which starts the chosen activity.
	 */
	public final SearchFragment fragment;

	public SearchChildClickListener(SearchFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView groupView, View view, int pos, int childPosition, long index) {
		final SearchResultsAdapter adapter = fragment.adapter;
		// headers is keyed by section type, and the group position is used as that key.
		int type = adapter.headers.get(pos).type;

		switch (type) {

			case SearchFragment.TYPE_GLOBAL_SEARCH_HIT_THREAD_MESSAGE:
			case SearchFragment.TYPE_GLOBAL_SEARCH_HIT_MESSAGE:
				// The row view's tag must be an EventEntry.ViewHolder here, or the cast fails.
				final EventEntry.ViewHolder viewHolder = (EventEntry.ViewHolder) view.getTag();
				startEventActivity(viewHolder.event, viewHolder.contact);
				break;

			case SearchFragment.TYPE_GLOBAL_SEARCH_HIT_STARRED:
				final EventEntry.ViewHolder starredViewHolder = (EventEntry.ViewHolder) view.getTag();
				startEventActivity(starredViewHolder.event, starredViewHolder.contact);
				break;

			case SearchFragment.TYPE_GLOBAL_SEARCH_HIT_PHONE:
				// The child id comes from the contacts section adapter's getItemId and is looked
				// up as a contact id.
				final Contact contact = CommonUtils.contactLookup.getContactById(index);
				if (contact.hasVisiblePhones()) {
					Phone phone = contact.getFirstVisiblePhone();
					fragment.startActivity(MessagesFragmentActivity.createIntent(fragment.getActivity(), phone, contact));
				} else {
					// With no visible phone, the first phone flagged active that can be copied opens
					// a conversation using a copy of that phone. A failed clone is only logged.
					for (Phone thephone : contact.phones) {
						if (thephone.active) {
							try {
								Phone copy = (Phone) thephone.clone();
								copy.active = true;
								fragment.startActivity(MessagesFragmentActivity.createIntent(
										fragment.getActivity(), copy, contact));
								break;
							} catch (CloneNotSupportedException e) {
								Log.e("SearchFragment",
										"Cannot clone object", e);
							}
						}
					}
				}
				break;
		}
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		return false;
	}

	private void startEventActivity(final EventData event, final Contact contact) {
		Intent intent = null;
		// Event type 3 opens a one-to-one conversation, 4 a group chat
		switch (event.getType()) {
			case 3:
				intent = MessagesFragmentActivity.createIntent(fragment.getActivity(), event.toSipFormattedUri(), contact);
				break;
			case 4:
				intent = GroupChatActivity.createIntent(fragment.getActivity(), event.number);
				break;

		}
		// Event types other than 3 and 4 leave the intent null, so the tap does nothing.
		if (intent != null) {
			fragment.startActivity(intent);
		}
	}

}
