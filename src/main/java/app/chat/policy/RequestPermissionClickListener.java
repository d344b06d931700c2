/*
 * Shows the wallpaper dialog when the phone state permission is held, and otherwise asks for it.
 */
package app.chat.policy;

import android.view.View;

import app.device.CommonUtils;

import unique.packagename.widget.PolicyOptionsChatFragment;

public class RequestPermissionClickListener implements View.OnClickListener {

	public final PolicyOptionsChatFragment fragment;

	public RequestPermissionClickListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final String[] permissions = {"android.permission.READ_PHONE_STATE"};
		if (CommonUtils.hasPermissions(fragment.getActivity(), permissions)) {
			fragment.showWallpaperDialog();
		} else {
			// Without the permission, this click only sends the request with code 8 and does not
			// show the dialog.
			CommonUtils.requestPermissions(fragment.getActivity(), "We require Camera Permission.", 8, permissions);
		}
	}

}
