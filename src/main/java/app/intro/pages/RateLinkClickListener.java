/*
 * Opens a fixed terms page in whichever app handles an ACTION_VIEW intent, started from the
 * activity the rates fragment cached in onActivityCreated.
 */
package app.intro.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the terms page in a browser.
 */
public class RateLinkClickListener implements View.OnClickListener {

	public final IntroRatesFragment fragment;

	public RateLinkClickListener(IntroRatesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("http://www.vendor.example/mobile/terms.html");
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
		fragment.activity.startActivity(rateIntent);
	}
}
