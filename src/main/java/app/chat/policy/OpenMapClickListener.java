/*
 * Opens MapActivityMultiMarkers for the chat's number and chat type when clicked.
 */
package app.chat.policy;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.geolocation.MapActivityMultiMarkers;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class OpenMapClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public OpenMapClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), MapActivityMultiMarkers.class);
		intent.putExtra("contactnumber", fragment.number);
		intent.putExtra("chattype", fragment.getChatType());
		// getActivity is null once the fragment is detached, so the click must come while it is
		// attached.
		fragment.getActivity().startActivity(intent);
	}

}
