/*
 * Tutorial step 1, whose index makes the base class label its button with intro_end; it returns no
 * title.
 */
package app.intro.web;

import android.content.Context;

/**
 * Shows first portion of web tutorial.
 */
public class WebStepOneFragment extends WebPageFragment {

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public int getStepIndex() {
		return 1;
	}

	@Override
	public String getUrl() {
		return "http://www.vendor.example";
	}
}
