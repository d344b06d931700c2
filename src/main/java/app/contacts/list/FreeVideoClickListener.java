/*
 * Starts a video call to a contact from the actions popup. The contact is looked up by id, and the
 * user part of its first visible phone is passed to CallActivity.startCall with the video flag set
 * to true. The popup is then dismissed and the adapter's actions state cleared, so every row is
 * redrawn opaque.
 */
package app.contacts.list;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import app.logging.AppLogger;
import app.device.CommonUtils;
import app.contacts.ui.ContactsDao;

public class FreeVideoClickListener implements View.OnClickListener {
	
	public final ContactsListAdapter adapter;
	public final long contactId;
	public final Context context;
	public final PopupWindow popupWindow;	

	
	public FreeVideoClickListener(ContactsListAdapter adapter, long contactId, Context context, PopupWindow popupWindow) {
		this.adapter = adapter;
		this.contactId = contactId;
		this.context = context;
		this.popupWindow = popupWindow;
	}
		
	@Override
	public void onClick(View v) {
		AppLogger.log.info("Contacts: free vid clicked");
		ContactsDao lookup = CommonUtils.contactLookup;
		Contact contact = lookup.getContactById(contactId);
		SipUri sipUri = contact.getFirstVisiblePhone();
		CallActivity.startCall(context, sipUri.getUser(), contact, true);
		popupWindow.dismiss();
		ContactsListAdapter.hideActions(adapter);		
	}
	



	
}
