/*
 * Negative-button listener that does nothing on click; the fragment argument is ignored.
 */
package app.plans.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
	public DismissDialogListener(PlanInfoFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
