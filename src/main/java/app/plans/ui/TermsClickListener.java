/*
 * Opens the fixed terms URL in SimpleWebView with zooming enabled, started from the plan info
 * fragment with its stored context.
 */
package app.plans.ui;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.SimpleWebView;

public class TermsClickListener implements View.OnClickListener {
	public final PlanInfoFragment fragment;

	public TermsClickListener(PlanInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.context, SimpleWebView.class);
		intent.putExtra("extra_uri", "http://www.vendor.example/mobile/terms.html");
		intent.putExtra("extra_zooming", true);
		fragment.startActivity(intent);
	}
}
