/*
 * Builds a localized post question, with the app name filled into its format string, and hands it
 * to one lazily created FacebookShare object that every click reuses.
 */
package app.intro.pages;

import android.view.View;

import com.cloudphone.xwebphone.R;

import app.social.facebook.FacebookShare;
import app.lordalor.actions.LordaLorSender;

/**
 * Invokes flow to share a new post.
 */
public class FacebookShareListener implements View.OnClickListener {

	public final IntroFreeCallFragment fragment;

	public FacebookShareListener(IntroFreeCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Needs the fragment to have built shareHelper in onActivityCreated; its activity supplies
		// the resources and the share context.
		LordaLorSender sender = fragment.shareHelper;
		String message = String.format(sender.activity.getResources().getString(R.string.facebook_post_on_wall_question),
				sender.activity.getResources().getString(org.webrtc.R.string.app_name));
		// Lazily creates the shared instance
		if (FacebookShare.instance == null) {
			FacebookShare.instance = new FacebookShare();
		}
		FacebookShare.instance.share(sender.activity, message);
	}
}
