/*
 * Tutorial step 3, labelled intro_next by the base class; it loads the same fixed address as the
 * other steps.
 */
package app.intro.web;

import android.content.Context;

/**
 * Shows third portion of web tutorial.
 */
public class WebStepThreeFragment extends WebPageFragment {

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public int getStepIndex() {
		return 3;
	}

	@Override
	public String getUrl() {
		return "http://www.vendor.example";
	}
}
