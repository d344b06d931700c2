/*
 * Dialog click listener whose onClick does nothing for any button or index.
 */
package app.contacts.invite;

import android.content.DialogInterface;

public class EmptyClickListener implements DialogInterface.OnClickListener {
	public EmptyClickListener() {
		super();
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}

}
