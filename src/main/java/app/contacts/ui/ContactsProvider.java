/*
 * Abstract base for a process-wide contacts provider: getInstance lazily creates a
 * LegacyContactsRepository under the class lock and keeps it in the static instance field. The
 * first construction registers a ContentObserver on the contacts URI; its onChange calls
 * clearCaches and then notifyListeners, which calls onContactsChanged on each registered Callback.
 * Subclasses supply the name, photo and bitmap lookups and the content URI.
 */
package app.contacts.ui;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import app.base.DatabaseHelper;
import app.util3.BitmapCallback;
import app.core.Callback;
import app.logging.AppLogger;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import unique.packagename.VippieApplication;

public abstract class ContactsProvider {
    public ProviderLock lock = new ProviderLock();
    public ContentResolver resolver;
    /**
     * A copy-on-write set, so notifyListeners iterates over a snapshot and callbacks can add or
     * remove listeners during a notification.
     */
    public CopyOnWriteArraySet<Callback> listeners = new CopyOnWriteArraySet<>();
    public ContactsContentObserver cache;
    public static ContactsProvider instance;

    /**
     * instance is assigned only after this constructor returns, so the first provider registers
     * the observer. Any provider built after that skips the block and keeps resolver and cache
     * null.
     */
    public ContactsProvider() {
        if (ContactsProvider.instance == null) {
            this.resolver = VippieApplication.getAppContentResolver();
            ContactsContentObserver observer = new ContactsContentObserver(((Handler) null));
            this.cache = observer;
            this.resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
            SQLiteDatabase database = DatabaseHelper.database;
            clearCaches();
        }
    }

    public static ContactsProvider getInstance() {
        // Locking on the class object means that concurrent first calls construct only one
        // provider.
        synchronized (ContactsProvider.class) {
            ContactsProvider provider = ContactsProvider.instance;
            if (provider == null) {
                provider = new LegacyContactsRepository();
                ContactsProvider.instance = provider;
            }
        }

        return ContactsProvider.instance;
    }

    public abstract String getNameById(long contactId);

    public abstract int getPhotoId(Contact contact, boolean thumbnail);

    public abstract Bitmap loadBitmap(Contact contact, BitmapCallback<Contact> callback);

    public abstract Uri getContentUri();

    public synchronized void clearCaches() {
        Objects.requireNonNull(lock);
        Objects.requireNonNull(lock);
        Objects.requireNonNull(lock);
        Objects.requireNonNull(lock);
        Objects.requireNonNull(lock);
    }

    public void notifyListeners() {
        for (Callback callback : this.listeners) {
            callback.onContactsChanged();
        }
    }

    /**
     * Clears and notifies only when the contact has a visible phone; a contact without one
     * triggers nothing.
     */
    public void onContactChanged(Contact contact) {
        getNameById(contact.id);

        Phone phone = contact.getFirstVisiblePhone();
        boolean hasVisiblePhone = (phone != null);

        if (hasVisiblePhone) {
            clearCaches();
            notifyListeners();
        }
    }

    public static class ProviderLock {
        public ProviderLock() {
        }
    }

    public class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver(Handler handler) {
            super((Handler) null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppLogger.log.info("ContactsContentObserver.onChange()");
            ContactsProvider.this.clearCaches();
            ContactsProvider.this.notifyListeners();
        }
    }
}
