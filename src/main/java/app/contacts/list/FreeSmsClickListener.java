/*
 * Opens the messages screen for a contact from the actions popup, passing the contact's first
 * visible phone and the contact itself to MessagesFragmentActivity's intent factory. After
 * starting the activity, it dismisses the popup and calls hideActions, which clears the adapter's
 * flag and refreshes the list so no row stays dimmed.
 */
package app.contacts.list;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import unique.packagename.messages.MessagesFragmentActivity;
import app.logging.AppLogger;
import app.device.CommonUtils;
import app.contacts.ui.ContactsDao;

public class FreeSmsClickListener implements View.OnClickListener {
	
	public final ContactsListAdapter adapter;
	public final long contactId;
	public final Context context;
	public final PopupWindow popupWindow;	

	
	public FreeSmsClickListener(ContactsListAdapter adapter, long contactId, Context context, PopupWindow popupWindow) {
		this.adapter = adapter;
		this.contactId = contactId;
		this.context = context;
		this.popupWindow = popupWindow;
	}
		
	@Override
	public void onClick(View v) {
		AppLogger.log.info("Contacts: free sms clicked");

		ContactsDao lookup = CommonUtils.contactLookup;
		Contact contact = lookup.getContactById(contactId);
		Phone phone = contact.getFirstVisiblePhone();
		context.startActivity(MessagesFragmentActivity.createIntent(context, phone, contact));
		popupWindow.dismiss();
		ContactsListAdapter.hideActions(adapter);
	}
	



	
}
