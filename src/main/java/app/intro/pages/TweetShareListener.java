/*
 * Builds a localized tweet question with the app name filled into its format string, and asks the
 * fragment's LordaLorSender to show its tweet dialog with that text, using the sender's own
 * activity.
 */
package app.intro.pages;

import android.view.View;

import com.cloudphone.xwebphone.R;

import app.lordalor.actions.LordaLorSender;

/**
 * Invokes flow to share a new tweet.
 */
public class TweetShareListener implements View.OnClickListener {

	public final IntroFreeCallFragment fragment;

	public TweetShareListener(IntroFreeCallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		LordaLorSender sender = fragment.shareHelper;
		String message = String.format(sender.activity.getResources().getString(R.string.twitter_post_on_wall_question),
				sender.activity.getResources().getString(org.webrtc.R.string.app_name));
		sender.showTweetDialog(sender.activity, message);
	}
}
