/*
 * Builds batched ContentProvider operations that write one raw contact and its data rows into the
 * Android contacts provider as a sync adapter. An instance targets either an existing raw contact
 * id, or, through the Account constructor, a raw contact insert queued in the same batch. In the
 * second case later rows refer to that insert by back-reference. Each add or update method refills
 * the shared values buffer, appends operations to batch.operations and returns this for chaining.
 * The provider sees nothing until the caller applies the BatchOperation.
 */
package app.contacts.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import app.contacts.sync2.BatchOperation;

public class ContactOperations {
	/**
	 * Projection order puts the contact id at cursor index 0, followed by the DATA3 to DATA7
	 * columns.
	 */
	public static final String[] DATA_COLUMNS = 
	{
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.CommonDataKinds.Im.DATA3,
		ContactsContract.CommonDataKinds.Im.DATA4,
		ContactsContract.CommonDataKinds.Im.DATA5,
		ContactsContract.CommonDataKinds.Im.DATA6,
		ContactsContract.CommonDataKinds.Im.DATA7
	};
	
	/**
	 * Target raw contact when useBackReference is false; the inserting constructor leaves it at 0.
	 */
	public long rawContactId;
	/**
	 * Scratch buffer shared by all add and update methods. Each of them clears it first, so values
	 * never carry over from one row to the next.
	 */
	public ContentValues values;
	public BatchOperation batch;
	public final String appLabel; 
	/**
	 * Position of the raw contact insert in batch.operations. It is read before the insert is
	 * added, so it equals that insert's index.
	 */
	public int backReferenceIndex;
	/**
	 * True only after the inserting constructor. Data rows then take RAW_CONTACT_ID from the
	 * result of operation backReferenceIndex rather than from rawContactId.
	 */
	public boolean useBackReference;

	/**
	 * Use this constructor to update if you already have a raw contact id.
	 */
	public ContactOperations(long rawContactId, BatchOperation batchOperation)
	{
		values = new ContentValues();
		batch = batchOperation;
		appLabel = "Xwebphone"; 
		useBackReference = false;
		this.rawContactId = rawContactId; 
	}

	// Marks the URI as coming from a sync adapter.
	public static Uri toSyncUri(Uri uri) {
        // With CALLER_IS_SYNCADAPTER=true the provider treats the change as coming from a sync
        // adapter. For example, deletes become final instead of only marking rows as deleted and
        // dirty.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

	public static ContentProviderOperation.Builder newDeleteCpo(Uri uri) {
		return ContentProviderOperation.newDelete(toSyncUri(uri));
	}

    /**
	 * Inserts a new raw contact
	 * @param account the account to attach the contact to
	 */
	public ContactOperations(Account account, String name, String phone, boolean aggregate, BatchOperation batchOperation) {
		values = new ContentValues();		
		batch = batchOperation;
		appLabel = "Xwebphone"; 
		// With 3 operations already queued, the insert lands at index 3, and every later row
		// back-references index 3.
		backReferenceIndex = batchOperation.getOperationCount();
		useBackReference = true;
		values.put(RawContacts.ACCOUNT_TYPE, account.type);
		values.put(RawContacts.ACCOUNT_NAME, account.name);
		if (!aggregate) {
			// Disabled aggregation stops the provider from merging this raw contact into other
			// contacts automatically.
			values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
		}
		if(name != null) {
			// The name goes into both SYNC1 and SOURCE_ID and the phone into SYNC2. A null
			// argument leaves its columns unset.
			values.put(RawContacts.SYNC1, name);
			values.put(RawContacts.SOURCE_ID, name);
		}
		if(phone != null) {
			values.put(RawContacts.SYNC2, phone);
		}
		batch.operations.add(ContentProviderOperation.newInsert(toSyncUri(RawContacts.CONTENT_URI)).withValues(values).build());
	}

	public ContactOperations addAggregationException(long rawContactIdOther) {
        // Queues a KEEP_TOGETHER exception between rawContactIdOther and this raw contact. This
        // contact becomes RAW_CONTACT_ID2, either directly or by back-reference to the queued
        // insert.
        values.clear();
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.AggregationExceptions.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactIdOther);

        final Uri baseUri = ContactsContract.AggregationExceptions.CONTENT_URI;

        if (!useBackReference) {
            values.put(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId);
        }

        final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(toSyncUri(baseUri)).withValues(values);
        if (useBackReference) {
            builder.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, backReferenceIndex);
        }
        batch.operations.add(builder.build());
        
        return this;
    }
	
	public ContactOperations addCallAndMessageData(String blockNumber, 
			String formattedValue, 
			String number, 
			int dataType, 
			String dataLabel) {

		// Queues four rows for one number. The phone, video and message rows share the same DATA
		// and SYNC layout and differ only in mimetype and badge text. The fourth is a standard Im
		// row that uses the app label as its custom protocol.
		values.clear();
		values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone");
		values.put(Data.DATA1, number);
		// DATA2 holds the localized badge text built from formattedValue. blockNumber and number
		// are repeated in both the DATA and the SYNC columns.
		values.put(Data.DATA2, batch.context.getString(R.string.contact_badge_free_call, formattedValue));
		values.put(Data.DATA3, blockNumber);
		values.put(Data.DATA4, number);
		values.put(Data.DATA5, formattedValue);
		values.put(Data.DATA6, dataType);
		values.put(Data.DATA7, dataLabel);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, number);

		queueInsert();

		values.clear();
		values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video");
		values.put(Data.DATA1, number);
		values.put(Data.DATA2, batch.context.getString(R.string.contact_badge_free_video, formattedValue));
		values.put(Data.DATA3, blockNumber);
		values.put(Data.DATA4, number);
		values.put(Data.DATA5, formattedValue);
		values.put(Data.DATA6, dataType);
		values.put(Data.DATA7, dataLabel);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, number);
		queueInsert();

		values.clear();
		values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message");
		values.put(Data.DATA1, number);
		values.put(Data.DATA2, batch.context.getString(R.string.contact_badge_free_message, formattedValue));
		values.put(Data.DATA3, blockNumber);
		values.put(Data.DATA4, number);
		values.put(Data.DATA5, formattedValue);
		values.put(Data.DATA6, dataType);
		values.put(Data.DATA7, dataLabel);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, number);
		queueInsert();

		values.clear();
		values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
		values.put(Im.TYPE, 0);
		values.put(Im.LABEL, appLabel);
		values.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
		values.put(Im.CUSTOM_PROTOCOL, appLabel);
		values.put(Im.DATA1, blockNumber);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, number);
		queueInsert();

        return this;
	}
	
	// Queues an insert into the data table for the current raw contact
	public final void queueInsert() {

		// With an existing contact the id is written directly. In insert mode the id exists only
		// once the batch runs, so it is filled in from the earlier insert's result.
		if (!useBackReference) {
			values.put(Data.RAW_CONTACT_ID, rawContactId);
		}

		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(toSyncUri(Data.CONTENT_URI));
		builder.withValues(values);
		if (useBackReference) {
			builder.withValueBackReference(Data.RAW_CONTACT_ID,backReferenceIndex);
		}
		batch.operations.add(builder.build());
	}
	
	public ContactOperations addDisplayName(String displayName)
	{
		values.clear();
		// A null or empty name queues nothing and leaves values cleared.
		if(!TextUtils.isEmpty(displayName)) {
			values.put(StructuredName.DISPLAY_NAME, displayName);
			values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

			queueInsert();
		}

        return this;
	}
	
	public ContactOperations addCallOutData(String name, 
			String blockNumber, 
			int dataType, 
			String dataLabel) {
		// Queues two rows, an outgoing call row and an outgoing message row. Both are keyed only
		// by blockNumber, and name supplies the badge text and DATA5.
		values.clear();
		
		values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone.out");
		values.put(Data.DATA1, blockNumber);
		values.put(Data.DATA2, batch.context.getString(R.string.contact_badge_call_out, name));
		values.put(Data.DATA3, blockNumber);
		values.put(Data.DATA4, blockNumber);
		values.put(Data.DATA5, name);
		values.put(Data.DATA6, dataType);
		values.put(Data.DATA7, dataLabel);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, blockNumber);
		queueInsert();
		
		values.clear();
		values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message.out");
		values.put(Data.DATA1, blockNumber);
		values.put(Data.DATA2, batch.context.getString(R.string.contact_badge_message_out, name));
		values.put(Data.DATA3, blockNumber);
		values.put(Data.DATA4, blockNumber);
		values.put(Data.DATA5, name);
		values.put(Data.DATA6, dataType);
		values.put(Data.DATA7, dataLabel);
		values.put(Data.SYNC1, blockNumber);
		values.put(Data.SYNC2, blockNumber);
		queueInsert();

        return this;
	}
	
	public ContactOperations addPhoneNumber(String name, String blockNumber, int type, String label, boolean verified)
	{	  
		  	// Queues a standard Phone row. A verified number gets no label. An unverified one gets
		  	// the app label, or the app label, a colon and the given label: "Work" becomes "<app
		  	// label>:Work". SYNC1 keeps the raw label, SYNC2 the name and SYNC3 the number.
		  	values.clear();			  	
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, blockNumber);	
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,type);

			if(!verified)
			{
				if (TextUtils.isEmpty(label)) {
					values.put(ContactsContract.CommonDataKinds.Phone.LABEL,appLabel);
					values.put(Data.SYNC1, label);
				} else {
					values.put(ContactsContract.CommonDataKinds.Phone.LABEL,appLabel + ":" + label);
					values.put(Data.SYNC1, label);
				}
			}
			
			values.put(Data.SYNC2, name);
			values.put(Data.SYNC3, blockNumber);
			queueInsert();
			
			return this;
	}

    public ContactOperations addPhoto(byte[] nameContactData, String accountName, long timeStamp) {

        // Inserts a photo row marked primary and super-primary, so it becomes the photo chosen for
        // the aggregated contact. SYNC1 holds the account name, which is the key ContactPhotoSaver
        // later searches by, and SYNC2 holds the timestamp.
        values.clear();
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, nameContactData);
        values.put(Data.IS_PRIMARY, 1);
        values.put(Photo.IS_SUPER_PRIMARY, 1);
        values.put(Data.SYNC1, accountName);
        values.put(Data.SYNC2, timeStamp);

        queueInsert();

        return this;
    }

    public final void queueUpdate(Uri uri)
    {
		// Uses values exactly as they stand and adds no raw contact id, so the caller must fill
		// values first.
		batch.operations.add(ContentProviderOperation.newUpdate(toSyncUri(uri)).withValues(values).build());
    }
    
    public ContactOperations updateBlocked(final Phone number, final boolean block, final Contact contact){
    	// Rewrites DATA3 as the app label, a colon, number.label and a suffix chosen by two flags.
    	// If the contact's first visible phone is verified, the suffix is ":C" when blocking and
    	// ":B" when not. If it is unverified, the suffix is ":A" when blocking and nothing when
    	// not.
    	values.clear();
    	
		if(contact.getFirstVisiblePhone().verified){
			if(block){
				values.put(Data.DATA3, new StringBuilder("Xwebphone").append(":").append(number.label).append(":C").toString());
			}
			else{
				values.put(Data.DATA3, new StringBuilder("Xwebphone").append(":").append(number.label).append(":B").toString());
			}
		}
		else{
			if(block){
				values.put(Data.DATA3, new StringBuilder("Xwebphone").append(":").append(number.label).append(":A").toString());
			}
			else{
				values.put(Data.DATA3, new StringBuilder("Xwebphone").append(":").append(number.label).toString());
			}	
		}
		
		// number.priority is used as the data row id appended to the Phone content URI. A negative
		// value queues nothing and only logs.
		if(number.priority>=0){
			queueUpdate(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(String.valueOf(number.priority)).build());
		}
		else{
			Log.e("ContactOperations","Cannot found uri to update block phone for number:"+number);
		}

        return this;
    }

    /**
	 * Updates the contact photo and registers the related URIs in the batch
	 * @param uri URI of the contacts photo
	 * @param nameContactData content value of the photo
     */
	public ContactOperations addPhotoAndRegisterUris(Uri uri, byte[] nameContactData, String accountName, long timeStamp,
                                                     long contactId, long rawContactId) {
		// Same photo values as addPhoto, but queued as an update of the existing row at uri
		// instead of an insert.
		values.clear();
		values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		values.put(Photo.PHOTO, nameContactData);
		values.put(Data.IS_PRIMARY, 1);
		values.put(Photo.IS_SUPER_PRIMARY, 1);
		values.put(Data.SYNC1, accountName);
		values.put(Data.SYNC2, timeStamp);
		
		queueUpdate(uri);
		final String imageUrl = uri.toString();
		if (!TextUtils.isEmpty(imageUrl)) {
			batch.pendingImageUrls.add(imageUrl);
		}

		if (contactId > -1) {
		    String contactsUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId).toString();
		    String rawContactsUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId).toString();
		    batch.pendingImageUrls.add(contactsUri);
            batch.pendingImageUrls.add(contactsUri + "/photo");
		    batch.pendingImageUrls.add(rawContactsUri);
        }

		return this;
	}
}
