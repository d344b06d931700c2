/*
 * Opens PersonalDetailsActivity for the fragment's login when clicked.
 */
package app.chat.policy;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.PersonalDetailsActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class OpenPersonalDetailsClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public OpenPersonalDetailsClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), PersonalDetailsActivity.class);
		// Only the login is passed, under extra_login; the number and chat type are not sent.
		intent.putExtra("extra_login", fragment.login);
		fragment.getActivity().startActivity(intent);
	}

}
