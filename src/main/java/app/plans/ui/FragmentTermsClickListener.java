/*
 * Opens the fixed terms URL in SimpleWebView with zooming enabled, using the list fragment's
 * activity; it mirrors TermsClickListener but serves PlanListFragment.
 */
package app.plans.ui;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.SimpleWebView;

public class FragmentTermsClickListener implements View.OnClickListener {
	public final PlanListFragment fragment;

	public FragmentTermsClickListener(PlanListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(fragment.getActivity(), SimpleWebView.class);
		intent.putExtra("extra_uri", "http://www.vendor.example/mobile/terms.html");
		intent.putExtra("extra_zooming", true);
		fragment.startActivity(intent);
	}
}
