/*
 * Builds the rates intro page, which has no text to fill. onCreateView inflates the layout and
 * keeps its two buttons, then onActivityCreated caches the activity and attaches the listeners.
 * The rates button opens a terms page in a browser through that cached activity, and the skip
 * button ends the intro.
 */
package app.intro.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cloudphone.xwebphone.R;

import app.base.TrackedFragment;
import app.logging.AppLogger;

/**
 * Intro page about rates.
 */
public class IntroRatesFragment extends TrackedFragment {

	public LinearLayout ratesButton;
	public LinearLayout skipButton;
	public Activity     activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_rates, container, false);
		skipButton = (LinearLayout) view.findViewById(R.id.skip);
		ratesButton = (LinearLayout) view.findViewById(R.id.rates);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		AppLogger.log.error("Fragment rate activity created");
		// Cached for RateLinkClickListener, which starts its browser intent from this field.
		activity = getActivity();

		// This sets the button act.
		skipButton.setOnClickListener(new RateSkipClickListener(this));
		ratesButton.setOnClickListener(new RateLinkClickListener(this));

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public String getTitle(Context context) {
		return null;
	}
}
