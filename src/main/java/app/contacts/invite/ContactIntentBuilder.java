/*
 * Builds contacts-app intents prefilled from the name, phone and email fields, and handles their
 * results. A picked contact is reopened for editing. After an insert or edit, the phone field is
 * checked against the saved contact's numbers before a contacts sync is requested. The fields must
 * be set before an intent is built, and results only arrive when the owning fragment passes them
 * to handleActivityResult.
 */
package app.contacts.invite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import o.a.sip.PhoneNumbers;


public class ContactIntentBuilder {
	public static final int REQUEST_CONTACT_INSERT = 11;
	static final int REQUEST_CONTACT_SELECTED = 10;
	static final int REQUEST_CONTACT_EDIT = 12;
	public String name;
	/**
	 * Starts as an empty string, so the insert intent carries a non-null email extra unless the
	 * field is reassigned.
	 */
	public String email = "";
	public String phone;

	public ContactIntentBuilder() {
	}

	public ContactIntentBuilder(String name) {
		this.name = name;
	}

	public final Intent createInsertIntent() {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("email", email);
		// Asks the contacts editor to close after saving and return to the caller, so the request
		// code comes back as a result.
		intent.putExtra("finishActivityOnSaveCompleted", true);

		return intent;
	}

	public final Intent createEditIntent(Uri contact) {
		Intent intent = new Intent(Intent.ACTION_EDIT, contact);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("finishActivityOnSaveCompleted", true);

		return intent;
	}

	public void handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CONTACT_SELECTED:
				Intent edit = createEditIntent(data.getData());
				fragment.startActivityForResult(edit, ContactIntentBuilder.REQUEST_CONTACT_EDIT);
				break;
			case REQUEST_CONTACT_INSERT:
			case REQUEST_CONTACT_EDIT:
				// Insert and edit share this path. A missing result intent passes a null URI,
				// which counts as no match unless phone is empty.
				if (hasMatchingContact(fragment.getContext(), data != null ? data.getData() : null)) {
					requestContactSync(fragment.getContext());
				}
			default:
				break;
			}
		}
	}

	public final void requestContactSync(Context context) {
		Bundle settingsBundle = new Bundle();
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		ContentResolver.requestSync(AppAccountAuthenticator.getAccount(context), "com.android.contacts", settingsBundle);
	}
	
	public final boolean hasMatchingContact(Context context, Uri data) {
		// With no phone to verify, any saved contact counts as a match, so a sync is still
		// requested.
		if (phone == null || phone.isEmpty()) {
			return true;
		}
		if (data == null) {
			return false;
		}
		
		// The contact id is the URI's last path segment; a non-numeric segment makes parseInt
		// throw NumberFormatException.
		int contactID = Integer.parseInt(data.getLastPathSegment());
		String[] proj = { ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proj, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactID) }, null);
	
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Both numbers go through toE164 with the same country code from settings before
				// equals compares them. The first matching row closes the cursor and returns true.
				if (PhoneNumbers.toE164(number, SettingsManagerImpl.getInstance().getCountryCode()).equals(PhoneNumbers.toE164(phone, SettingsManagerImpl.getInstance().getCountryCode()))) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
				
		return false;
	}

}
