/*
 * Handles a choice in a two-item dialog. Index 0 starts the contacts insert screen prefilled from
 * the shared ContactIntentBuilder, and index 1 starts the contact picker. Each is launched from
 * the fragment with the request code that handleActivityResult switches on, and any other index
 * does nothing.
 */
package app.contacts.invite;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

public class ContactPickClickListener implements DialogInterface.OnClickListener {
	public final ContactIntentBuilder contactData;
	public final Fragment fragment;

	public ContactPickClickListener(ContactIntentBuilder contactData, Fragment fragment) {
		super();
		this.contactData = contactData;
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the chosen list item
		switch (which) {
		case 0:
			Intent contact = contactData.createInsertIntent();
			fragment.startActivityForResult(contact, ContactIntentBuilder.REQUEST_CONTACT_INSERT);
			break;
		case 1:
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			fragment.startActivityForResult(intent, ContactIntentBuilder.REQUEST_CONTACT_SELECTED);
			break;
		}
	}
}
