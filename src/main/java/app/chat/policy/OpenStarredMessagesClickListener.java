/*
 * Opens StarredMessagesActivity for the chat's number and chat type when clicked.
 */
package app.chat.policy;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.starredmessages.StarredMessagesActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class OpenStarredMessagesClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public OpenStarredMessagesClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), StarredMessagesActivity.class);
		// The number goes under the key number, not the contactnumber key that the gallery and map
		// listeners use.
		intent.putExtra("number", fragment.number);
		intent.putExtra("chattype", fragment.getChatType());
		fragment.getActivity().startActivity(intent);
	}
}
