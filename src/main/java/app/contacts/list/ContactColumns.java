/*
 * Holds the data-row projection read by cursor indexing and a mimetype selection; mimeSelection
 * joins photoMimeTypes into an SQL IN clause of the form mimetype in ('a','b').
 */
package app.contacts.list;

import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactColumns {

    public static final String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA10, ContactsContract.Data.DATA11, };

    public static final String[] photoMimeTypes = {
            "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video", "vnd.android.cursor.item/photo"
    };
    public static final String mimeSelection = "mimetype in ('" + TextUtils.join("','", photoMimeTypes) + "')";
}
