/*
 * Builds the invitation intro page. onCreateView inflates the layout and keeps its info text and
 * two buttons, and onActivityCreated, which runs after those views exist, fills the text and
 * attaches the listeners. The offer button opens a web site through the activity cached here, and
 * the skip button ends the intro through the hosting IntroActivity.
 */
package app.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.base.TrackedFragment;
import app.logging.AppLogger;

/**
 * Intro page with an invitation.
 */
public class IntroInviteFragment extends TrackedFragment {

	public TextView     infoText;
	public LinearLayout offerButton;
	public LinearLayout skipButton;
	public Activity     activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_invite, container, false);
		skipButton = (LinearLayout) view.findViewById(R.id.skip);
		offerButton = (LinearLayout) view.findViewById(R.id.offer);
		infoText = (TextView) view.findViewById(R.id.info_text);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		AppLogger.log.error("Fragment invite activity created");
		activity = getActivity();
		// Substitutes the app name into the invite format string and renders the result's HTML
		// markup as styled text.
		infoText.setText(Html.fromHtml(String.format(activity.getString(R.string.intro_invite), activity.getString(org.webrtc.R.string.app_name))));

		// This sets the button act.
		skipButton.setOnClickListener(new InviteSkipClickListener(this));
		offerButton.setOnClickListener(new InviteLinkClickListener(this));

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public String getTitle(Context context) {
		return null;
	}
}
