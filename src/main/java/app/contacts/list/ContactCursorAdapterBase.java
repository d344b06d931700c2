/*
 * Base cursor adapter that keeps a map from contact id to ContactEntry, built by indexCursor from
 * a data cursor whose columns follow ContactColumns.projection. Subclasses read the map while
 * binding rows, to find a photo URI and to decide which rows show an actions view.
 */
package app.contacts.list;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.HashMap;

public abstract class ContactCursorAdapterBase extends CursorAdapter {
    public HashMap<Long, ContactEntry> contactsById = new HashMap<Long, ContactEntry>();

    public ContactCursorAdapterBase(Context context, Cursor cursor, int i) {
        super(context, null, i);
    }

    /**
     * Expects rows grouped by contact id, with the contact id in column 0 and the row id in column
     * 1. A new entry starts only when the id changes from the previous row, so an id that
     * reappears later replaces its earlier entry. A photo row sets the current entry's URI to a
     * raw-contacts URI built from its stored id. A null cursor leaves the map untouched, and an
     * empty cursor leaves it cleared.
     */
    public void indexCursor(Cursor cursor) {

        if (cursor != null) {
            contactsById.clear();

            HashMap<Long, ContactEntry> contactsById = this.contactsById;
            String[] projection = ContactColumns.projection;

            if (cursor.moveToFirst()) {
                long previousContactId = -1;
                ContactEntry entry = null;

                do {

                    long contactId = cursor.getLong(0);
                    if (previousContactId != contactId) {
                        previousContactId = cursor.getLong(0);
                        entry = new ContactEntry(contactId, cursor.getLong(1));
                        contactsById.put(contactId, entry);
                    }
                    String mimetype = cursor.getString(2);
                    if ("vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video".equals(mimetype)) {
                        int callAppearance = cursor.getInt(3);

                        String appearance = cursor.getString(3);
                    } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
                        entry.photoUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, entry.rawContactId).toString();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

}
