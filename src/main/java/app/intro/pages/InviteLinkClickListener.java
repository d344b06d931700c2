/*
 * Opens a fixed web address in whichever app handles an ACTION_VIEW intent, started from the
 * activity the invite fragment cached in onActivityCreated.
 */
package app.intro.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the website in a browser.
 */
public class InviteLinkClickListener implements View.OnClickListener {

	public final IntroInviteFragment fragment;

	public InviteLinkClickListener(IntroInviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("http://www.vendor.example");
		Intent siteIntent = new Intent(Intent.ACTION_VIEW, uri);
		fragment.activity.startActivity(siteIntent);
	}
}
