/*
 * Holds a contact list's filter, excluded ids and search query, and turns them into CursorLoaders
 * over the Android contacts provider. createLoader picks URI, selection and sort order from the
 * filter field, with buildSelection composing the WHERE clause for the contact-table branches.
 * createRawContactsLoader instead queries raw contact entity rows of the app's own account. Fields
 * are public and set by the list fragments, so each loader reflects whatever values they hold when
 * it is created.
 */
package app.contacts.list;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import app.account.AppAccountAuthenticator;
import app.groupchat.model.GroupRecord;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

public class ContactsLoaderFactory {
    @SuppressLint("InlinedApi")
    public static final String[] CONTACT_COLUMNS = {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.PHOTO_THUMBNAIL_URI,
            Contacts.SORT_KEY_PRIMARY,
            Contacts.CONTACT_PRESENCE,
            Contacts.CONTACT_STATUS,
            Contacts.LOOKUP_KEY};

    public static final String[] PHONE_COLUMNS = {
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.PHOTO_THUMBNAIL_URI,
            Phone.SORT_KEY_PRIMARY,
            Phone._ID,
            Phone.DATA1
    };

    public static final GroupRecord HOME_LABEL = new GroupRecord(0, -1, "Home");

    public GroupRecord selectedLabel;
    public ContactsFilter filter;
    public String[] excludedIds;
    public String searchQuery;


    public ContactsLoaderFactory(Activity activity) {

    }

    /**
     * Returns null when there is no app account or its name is empty, so callers must handle a
     * missing loader. The account name and type parameters restrict rows to that account, and
     * sorting by CONTACT_ID keeps each contact's entity rows together.
     */
    public Loader<Cursor> createRawContactsLoader(Activity activity) {
        String[] projection = ContactColumns.projection;

        Account account = AppAccountAuthenticator.getAccount(activity);
        if (account == null || TextUtils.isEmpty(account.name)) {
            return null;
        }

        Uri uri = RawContactsEntity.CONTENT_URI.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();

        String selection = ContactColumns.mimeSelection;
        return new CursorLoader(activity, uri, ContactColumns.projection, selection, null, RawContacts.CONTACT_ID);
    }

    public Loader<Cursor> createLoader(Activity activity) {
        String[] projection = CONTACT_COLUMNS;
        // BUDDY lists contacts of the app account when one exists; an empty query sorts by the
        // localized sort key, a non-empty one by _ID.
        if (filter == ContactsFilter.BUDDY) {
            Account account = AppAccountAuthenticator.getAccount(activity);

            String selection = buildSelection(null, null);

            Uri uri = Contacts.CONTENT_URI;
            if (account != null) {
                uri = uri.buildUpon()
                        .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                        .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type).build();
            }

            return TextUtils.isEmpty(searchQuery)
                    ?
                    new CursorLoader(activity, uri, projection, selection, null, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC")
                    :
                    new CursorLoader(activity, uri, projection, selection, null, Contacts._ID);

        } else if (filter == ContactsFilter.FAVORITE) {
            // A null query reads the whole contacts table, any other goes through the provider's
            // filter URI, and STARRED=1 keeps only favourites.
            Uri contactsUri = searchQuery == null ? Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
            String selection = buildSelection(null, Contacts.STARRED + "=?");
            String[] selectionArgs = new String[]{"1"};

            return new CursorLoader(activity, contactsUri, projection, selection, selectionArgs, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
        } else if (filter == ContactsFilter.ALL) {
            Uri contactsUri = searchQuery == null ? Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
            String selection = buildSelection(null, null);

            return new CursorLoader(activity, contactsUri, projection, selection, null, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
        }

        // Any other filter searches phone rows by the query with PHONE_COLUMNS and no selection,
        // so excludedIds do not apply here.
        Uri contactsUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(searchQuery));
        return new CursorLoader(activity, contactsUri, PHONE_COLUMNS, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
    }

    /**
     * Always requires a non-empty display name. For example excludedIds {"12", "abc", "7"} with
     * customSelections "starred=?" gives an _id NOT IN clause over 12 and 7, then AND
     * display_name<>'', then AND starred=?. Empty ids are skipped explicitly because isDigitsOnly
     * accepts the empty string.
     */
    public final String buildSelection(String friendship, String customSelections) {
        StringBuffer selection = new StringBuffer();

        if (excludedIds != null && excludedIds.length > 0) {
            // only plain numeric ids may go into the query text
            ArrayList<String> numericIds = new ArrayList<>();
            for (String id : excludedIds) {
                if (id != null && !id.isEmpty() && TextUtils.isDigitsOnly(id)) {
                    numericIds.add(id);
                }
            }
            selection.append(new StringBuilder(Contacts._ID).append(" NOT IN (").append(MessagingUtils.joinNonNull(",", numericIds.toArray(new String[0]))).append(")").toString());
        }

        // AND is added only after an exclusion clause, so the clause never starts with a
        // connective.
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(Contacts.DISPLAY_NAME + "<>''");

        if (customSelections != null) {
            selection.append(" AND " + customSelections);
        }

        return selection.toString();
    }
}
