/*
 * Dialog click handler for picking one of a contact's several phones: the tapped index selects a
 * phone, which returns to the fragment through returnContact.
 */
package app.contacts.list;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

public class PhoneChoiceListener implements DialogInterface.OnClickListener{
	public final ContactsListFragment fragment;
	public final Contact contact;
		
	public PhoneChoiceListener(
			ContactsListFragment fragment, Contact contact) {
		super();
		this.fragment = fragment;
		this.contact = contact;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Copies contact.phones into a list on each click; index which matches the dialog only if
		// this iteration order equals the one used to build the choices.
		fragment.returnContact(new ArrayList<SipUri>(contact.phones).get(which), contact);
		dialog.dismiss();
	}

}
