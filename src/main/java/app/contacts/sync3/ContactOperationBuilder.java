/*
 * Queues provider operations on this app's own data rows for one phone entry and offers a blocking
 * sleep helper. addContactData always queues the row for ourId, then one more for each MIME-typed
 * row whose id is not -1, appending to the operations list of the given batch.
 */
package app.contacts.sync3;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.util.Log;

import app.contacts.sync2.BatchOperation;
import app.util.StringHelpers;

import unique.packagename.contacts.sync.provider.PhoneBookContact;

public class ContactOperationBuilder {

	public final void addContactData(BatchOperation batch, PhoneBookContact.PhoneIds phone) {
		ContentProviderOperation operation;
		// The base row is queued unconditionally, so a phone with every optional id at -1 yields
		// exactly one operation.
		operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI, phone.ourId);
		batch.operations.add(operation);

		// -1 marks an absent row; each present one adds an operation in the fixed order audio,
		// audio out, video, message, message out.
		if (phone.ourMimeTypedAudioId != -1) {
			operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI,
					phone.ourMimeTypedAudioId);
			batch.operations.add(operation);
		}

		if (phone.ourMimeTypedAudioOutId != -1) {
			operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI,
					phone.ourMimeTypedAudioOutId);
			batch.operations.add(operation);
		}

		if (phone.ourMimeTypedVideoId != -1) {
			operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI,
					phone.ourMimeTypedVideoId);
			batch.operations.add(operation);
		}

		if (phone.ourMimeTypedMessageId != -1) {
			operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI,
					phone.ourMimeTypedMessageId);
			batch.operations.add(operation);
		}

		if (phone.ourMimeTypedMessageOutId != -1) {
			operation = StringHelpers.buildAppendedIdOperation(ContactsContract.Data.CONTENT_URI,
					phone.ourMimeTypedMessageOutId);
			batch.operations.add(operation);
		}
	}

	/** Pause. */
	public final void pause(long mils) {
		try {
			// Blocks the calling thread for mils milliseconds; an interrupt ends the wait early
			// and is only logged.
			Thread.sleep(mils);
		} catch (InterruptedException e) {
			Log.e("BuddyContactSyncProv", "sleep interrupted", e);
		}
	}

}
