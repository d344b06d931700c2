/*
 * Ends the intro from the rates page by calling markIntroSeen on the hosting activity, which the
 * cast requires to be an IntroActivity.
 */
package app.intro.pages;

import android.view.View;

import unique.packagename.registration.intro.IntroActivity;

public class RateSkipClickListener implements View.OnClickListener {

	public final IntroRatesFragment fragment;

	public RateSkipClickListener(IntroRatesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		IntroActivity activity = (IntroActivity) fragment.getActivity();
		activity.markIntroSeen();
	}
}
