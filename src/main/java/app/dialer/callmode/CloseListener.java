/*
 * Click handler that dismisses the NumberSearchDialog it was built with; the dialog attaches it to
 * its close button.
 */
package app.dialer.callmode;

import android.view.View;

public class CloseListener implements View.OnClickListener {
	public final NumberSearchDialog dialog;

	public CloseListener(NumberSearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
