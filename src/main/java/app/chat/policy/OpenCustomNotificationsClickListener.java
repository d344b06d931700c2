/*
 * Opens CustomNotificationsActivity for the current chat when clicked. It passes the fragment's
 * fetch values and a display name.
 */
package app.chat.policy;

import android.content.Intent;
import android.view.View;

import com.jalvatra.contacts.Contact;

import unique.packagename.contacts.CustomNotificationsActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class OpenCustomNotificationsClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public OpenCustomNotificationsClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), CustomNotificationsActivity.class);
		intent.putExtra("policy_fetch_values", fragment.buildFetchValues());
		Contact contact = fragment.contact;
		// With no contact, the group's name is passed as EXTRA_NAME instead, so groupChatThread must
		// then be set.
		intent.putExtra("EXTRA_NAME", contact == null ? fragment.groupChatThread.name : contact.name);
		// The activity is started from the fragment's host Activity, so the fragment must be
		// attached when this runs.
		fragment.getActivity().startActivity(intent);
	}

}
