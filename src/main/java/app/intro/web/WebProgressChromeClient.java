/*
 * Mirrors page load progress, from 0 to 100, into the fragment's progress bar.
 */
package app.intro.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page load progress in the progress bar.
 */
public class WebProgressChromeClient extends WebChromeClient {

	public final WebPageFragment fragment;

	public WebProgressChromeClient(WebPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Any value under 100 reshows a hidden bar, so a later load appears again; at 100 the bar
		// is set full, then hidden.
		if (progress < 100) {
			if (fragment.progressBar.getVisibility() == View.GONE) {
				fragment.progressBar.setVisibility(View.VISIBLE);
			}
		}
		fragment.progressBar.setProgress(progress);
		if (progress == 100) {
			fragment.progressBar.setVisibility(View.GONE);
		}
	}
}
