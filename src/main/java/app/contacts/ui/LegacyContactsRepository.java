/*
 * Serves device contacts from the Contacts provider. It resolves a contact id to its lookup key
 * and writes the starred flag. It supplies contact photos through an ImageLoader whose single
 * loader decodes the provider's photo stream. loadBitmap answers from the cache or queues an
 * asynchronous load, and notifyListeners empties the cache before notifying listeners.
 */
package app.contacts.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvatra.contacts.Contact;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.Executors;

import app.util3.BitmapCallback;
import app.util3.ImageLoader;
import unique.packagename.VippieApplication;
import app.logging.AppLogger;

@Deprecated
public class LegacyContactsRepository extends ContactsProvider {

    public final ImageLoader<Contact> contactCache;

    public LegacyContactsRepository() {
        AppLogger.log.info("NewContactsRepository instance");
        ImageLoader.BitmapLoader[] photoLoaders = {new ContactPhotoLoader()};
        this.contactCache = new ImageLoader<>(photoLoaders);
        new HashMap<>();
        Executors.newSingleThreadExecutor();
    }

    @Override
    public Uri getContentUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    public String getNameById(long id) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        // Returns the LOOKUP_KEY column of the contact's row, or null when no row matches.
        Cursor cursor = resolver.query(contactUri, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        String result;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        } else {
            result = null;
        }
        cursor.close();
        return result;
    }

    @Override
    public Bitmap loadBitmap(Contact contact, BitmapCallback<Contact> callback) {
        Bitmap result;
        if (contact == null) {
            return null;
        }
        // A null contact or an id of -1 gets no photo and starts no load.
        if (contact.id == -1) {
            return null;
        }
        ImageLoader<Contact> cache = this.contactCache;
        ImageLoader.CachedBitmap bitmap = cache.getCached(contact);

        if (bitmap != null) {
            result = bitmap.bitmap;
        } else {
            // bitmap not available - request it asynchronously and return
            // null - client will get notification when it is ready.
            ImageLoader<Contact>.LoadTask task = cache.new LoadTask(contact, callback);
            result = null;

            // Submit errors, such as a rejected task, are only logged; the caller still gets null.
            try {
                cache.executor.submit(task);
            } catch (Exception e) {
                AppLogger.log.error(e);
            }
        }
        return result;
    }

    @Override
    public void notifyListeners() {
        ImageLoader<Contact> cache = this.contactCache;
        // Clearing before notifying means photo requests made by listeners decode again instead of
        // returning bitmaps cached before the change.
        synchronized (cache.cache) {
            cache.cache.clear();
        }
        super.notifyListeners();
    }

    @Override
    public int getPhotoId(Contact entry, boolean value) {
        ContentValues values = new ContentValues();
        // Sets STARRED to 1 or 0 on the row whose _id equals the contact's id, and returns the
        // number of rows updated rather than a photo id.
        values.put(ContactsContract.Contacts.STARRED, value ? 1 : 0);
        String[] idArr = new String[] { entry.id + "" };
        return resolver.update(ContactsContract.Contacts.CONTENT_URI, values, "_id=?", idArr);
    }

    public static class ContactPhotoLoader implements ImageLoader.BitmapLoader {
        private ContactPhotoLoader() {
        }

        @Override
        public Bitmap decode(Object contact) {
            long id = ((Contact) contact).id;
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            // The stream is null when the contact has no photo, which makes decode return null.
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(VippieApplication.getAppContentResolver(), uri);
            if (is != null) {
                return BitmapFactory.decodeStream(is);
            }
            return null;
        }

        @Override
        public boolean isCacheable() {
            // Decoded bitmaps may be kept in the contact cache.
            return true;
        }
    }
}
