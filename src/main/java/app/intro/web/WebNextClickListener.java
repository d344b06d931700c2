package app.intro.web;

import android.view.View;

import unique.packagename.registration.intro.IntroActivity;

/**
 * Advances to next page in tutorial or out of it if user choose last option.
 */
public class WebNextClickListener implements View.OnClickListener {

	public final WebPageFragment fragment;

	public WebNextClickListener(WebPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		IntroActivity activity = (IntroActivity) fragment.getActivity();
		// Moves one page forward with animation while a later page exists; on the last page it
		// marks the intro as seen.
		if (activity.pager.getCurrentItem() + 1 < activity.pagerAdapter.getCount()) {
			activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
		} else {
			activity.markIntroSeen();
		}
	}
}
