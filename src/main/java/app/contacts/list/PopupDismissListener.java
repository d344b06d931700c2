/*
 * Cancel action of the contact popup: dismisses the window, then clears the adapter's actions flag
 * so the list redraws every row at full opacity.
 */
package app.contacts.list;

import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissListener implements View.OnClickListener {
	
	public final ContactsListAdapter adapter;
	public final PopupWindow popupWindow;	

	
	public PopupDismissListener(ContactsListAdapter adapter, PopupWindow popupWindow) {
		this.adapter = adapter;
		this.popupWindow = popupWindow;
	}
	
	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		ContactsListAdapter.hideActions(adapter);
	}
}
