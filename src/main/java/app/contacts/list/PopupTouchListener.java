/*
 * Touch interceptor for the contact popup that closes it on a touch outside its bounds, clearing
 * the adapter's actions flag before dismissing. Returning false lets every event, outside or not,
 * go on to normal handling.
 */
package app.contacts.list;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupTouchListener implements View.OnTouchListener {
	
	public final ContactsListAdapter adapter;
	public final PopupWindow popupWindow;	

	
	public PopupTouchListener(ContactsListAdapter adapter, PopupWindow popupWindow) {
		this.adapter = adapter;
		this.popupWindow = popupWindow;
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			ContactsListAdapter.hideActions(adapter);
			popupWindow.dismiss();
		}
		return false; //NOTE: do not consume event
	}
}
