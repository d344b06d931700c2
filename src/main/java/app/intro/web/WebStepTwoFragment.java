/*
 * Tutorial step 2, labelled intro_next by the base class; it loads the same fixed address as the
 * other steps.
 */
package app.intro.web;

import android.content.Context;

/**
 * Shows second portion of web tutorial.
 */
public class WebStepTwoFragment extends WebPageFragment {

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public int getStepIndex() {
		return 2;
	}

	@Override
	public String getUrl() {
		return "http://www.vendor.example";
	}
}
