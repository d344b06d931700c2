/*
 * Opens GalleryActivity for the chat's number and chat type when clicked.
 */
package app.chat.policy;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class OpenGalleryClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public OpenGalleryClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), GalleryActivity.class);
		// The same contactnumber and chattype keys are used by OpenMapClickListener, while the
		// starred messages listener uses number instead.
		intent.putExtra("contactnumber", fragment.number);
		intent.putExtra("chattype", fragment.getChatType());
		fragment.getActivity().startActivity(intent);
	}

}
