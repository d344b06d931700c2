// Stand-in for ContactOperations of ez-vcard-android (not served by Maven Central): inserts a
// vCard as a new raw contact of the given account, with its name, phones, emails and first photo.
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

public class ContactOperations {
    private final Context context;
    private final String accountName;
    private final String accountType;

    public ContactOperations(Context context, String accountName, String accountType) {
        this.context = context;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    /**
     * Copies only the formatted name, phones, emails and first photo, while the ez-vcard-android
     * version also writes structured names, addresses, organizations, notes, websites and more.
     */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType).build());
        if (vcard.getFormattedName() != null) {
            ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue()).build());
        }
        for (Telephone phone : vcard.getTelephoneNumbers()) {
            // Every number is stored as TYPE_OTHER, and the vCard's TEL types are ignored, whereas
            // the library maps them to Android phone types.
            ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Phone.NUMBER, phone.getText())
                    .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER).build());
        }
        for (Email email : vcard.getEmails()) {
            ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                    .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER).build());
        }
        if (!vcard.getPhotos().isEmpty() && vcard.getPhotos().get(0).getData() != null) {
            ops.add(data(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Photo.PHOTO, vcard.getPhotos().get(0).getData()).build());
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
