/*
 * Builds the free-call intro page. onCreateView inflates the layout and keeps its info text and
 * three buttons in fields, and onActivityCreated, which needs those views, fills the text and
 * wires the buttons. Both share listeners read shareHelper back from this fragment, so it has to
 * exist before any click. The skip button ends the intro through the hosting IntroActivity.
 */
package app.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.base.TrackedFragment;
import app.lordalor.actions.LordaLorSender;
import app.logging.AppLogger;

/**
 * Intro page about free calls.
 */
public class IntroFreeCallFragment extends TrackedFragment {

	public LordaLorSender shareHelper = null;
	public Activity         activity;
	public ImageButton      tweetButton;
	public ImageButton      facebookButton;
	public LinearLayout     skipButton;
	public TextView         infoText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_free_call, container, false);
		tweetButton = (ImageButton) view.findViewById(R.id.tweet);
		facebookButton = (ImageButton) view.findViewById(R.id.face);
		skipButton = (LinearLayout) view.findViewById(R.id.skip);
		infoText = (TextView) view.findViewById(R.id.info_text);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		AppLogger.log.error("Fragment call activity created");
		activity = getActivity();
		if (activity != null) {
			// Built only when an activity is attached; it carries that activity for the share
			// listeners.
			shareHelper = new LordaLorSender(activity);
		}

		// The intro string is a format that takes the app name, and the result is parsed as HTML
		// so its markup shows as styled text.
		infoText.setText(Html.fromHtml(String.format(activity.getString(R.string.intro_free_calls), activity.getString(org.webrtc.R.string.app_name))));

		// This sets the button act.
		tweetButton.setOnClickListener(new TweetShareListener(this));
		facebookButton.setOnClickListener(new FacebookShareListener(this));
		skipButton.setOnClickListener(new NextPageClickListener(this));

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}
}
