/*
 * Dialog click handler for the multi-number pick: the stored list holds only the phones shown in
 * the dialog, in the same order, so the tapped index maps straight to the SipUri passed to
 * returnContact.
 */
package app.contacts.list;

import android.content.DialogInterface;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;

public class SipUriChoiceListener implements DialogInterface.OnClickListener{
	public final ContactsListFragment fragment;
	public final Contact contact;
	public final ArrayList phones;
		
	public SipUriChoiceListener(ContactsListFragment fragment, ArrayList list,
								Contact contact) {
		super();
		this.fragment = fragment;
		this.contact = contact;
		this.phones = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.returnContact((SipUri)phones.get(which), contact);
		dialog.dismiss();
	}

}
