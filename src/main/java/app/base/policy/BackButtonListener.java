package app.base.policy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import unique.packagename.widget.TitleBar;

/**
 * The title bar's back button: goes back in the activity that shows the bar.
 */
public class BackButtonListener implements View.OnClickListener {

	public final TitleBar titleBar;
	public final Context context;

	public BackButtonListener(TitleBar titleBar, Context context) {
		this.titleBar = titleBar;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		((Activity) context).onBackPressed();
	}
}
