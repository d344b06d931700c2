/*
 * Replaces the photo on the account's own contact in the Android contacts provider.
 * updateContactPhoto looks for a Photo data row whose SYNC1 equals the account name, which is the
 * key addPhoto writes. It queues an update of that row through ContactOperations, applies the
 * batch, and then evicts the contact's cached images. Only the first matching row is updated, and
 * nothing happens when the query returns no cursor or no row.
 */
package app.contacts.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import app.account.AppAccountAuthenticator;
import app.contacts.sync2.BatchOperation;
import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.device.CommonUtils;

import com.jalvatra.contacts.Contact;

import java.io.ByteArrayOutputStream;

import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Helper class to update contact in android contacts provider
 */
public class ContactPhotoSaver {

    /**
     * Updates the photo of the account's own contact
     * @param context context
     * @param bitmap avatar bitmap
     * @param timeStamp timestamp of the photo
     */
    public void updateContactPhoto(Context context, Bitmap bitmap, long timeStamp) {
        Account account = AppAccountAuthenticator.getAccount(context);

        // The account name and type query parameters limit the Data query to raw contacts
        // belonging to this account.
        Uri uri = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type).build();

        ContentResolver resolver = context.getContentResolver();
        // The projection order gives the row id, raw contact id and contact id at cursor indexes
        // 0, 1 and 2, which the reads below rely on.
        Cursor c = resolver.query(uri, new String[]{ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.SYNC1+"=? AND "+ ContactsContract.Data.MIMETYPE +" = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                new String[]{account.name}, null);

        if (c == null) {
            return;
        }

        try {
            if (c.moveToNext()) {
                long id = c.getLong(0);
                long rawContactId = c.getLong(1);
                int contactId = c.getInt(2);
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                BatchOperation batch = new BatchOperation(context, context.getContentResolver());
                ContactOperations ops = new ContactOperations(rawContactId, batch);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The bitmap is stored as JPEG at quality 100. The null branch writes a null
                    // PHOTO value, which clears the stored picture bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] contactImageAsByteArray = byteArrayOutputStream.toByteArray();
                    ops.addPhotoAndRegisterUris(photoUri, contactImageAsByteArray, account.name, timeStamp,
                            contactId, rawContactId);
                } else {
                    ops.addPhotoAndRegisterUris(photoUri, null, account.name, timeStamp, contactId, rawContactId);
                }
                batch.apply();
                // Cache eviction runs only after a new bitmap is saved. CommonUtils.contactLookup
                // is cast to ContactsDao to find the contact, and both its note and its avatar URL
                // are dropped from the image cache.
                if (bitmap != null) {
                    ContactSelectionMarker lookup = CommonUtils.contactLookup;
                    Contact contact = ((ContactsDao) lookup).getContactById((long)contactId);
                    // clear cache
                    AppImageLoader.getInstance().removeCachedPhoto(contact.note);
                    AppImageLoader.getInstance().removeCachedPhoto(contact.getAvatarUrl());
                }
            }
        } finally {
            c.close();
        }
    }
}
