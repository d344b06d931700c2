/*
 * Handles contact commands that arrive as text from another user. handleCommand first checks that
 * the app account exists and its contacts sync has finished, then splits the command into a
 * lowercase verb and a JSON payload. "contacts add" applies phone additions and block or unblock
 * requests, and "contacts del" applies phone removals. applyPhoneDeltas finds each target contact,
 * queues contacts-provider operations in one BatchOperation and applies them together at the end.
 * setContactBlocked and updateBlockedState rewrite the DATA3 column of the contact's first visible
 * phone in a separate batch.
 */
package app.zalverix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import app.account.AppAccountAuthenticator;
import app.contacts.sync2.BatchOperation;
import app.contacts.sync.ContactOperations;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import app.device.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.contacts.sync.provider.PhoneBookContact;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactSyncCommandHandler implements CommandHandler {
    @Override
    public boolean matches(String command) {
        // Only prefixed commands are claimed, although handleCommand can also parse the unprefixed
        // verb:payload form.
        return command.startsWith("SIPLINK_COMMAND");
    }

    @Override
    public void handleCommand(Context context, String fromUsername, String command) {
        Account account = AppAccountAuthenticator.getAccount(context);
        if (account == null) {
            return;
        }

        AccountManager accountManager = AccountManager.get(context);
        // Any non-empty value in this account user-data key counts as sync finished; without it
        // every command is ignored.
        String contactsFinishedSyncStr = accountManager.getUserData(account, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC");
        if (TextUtils.isEmpty(contactsFinishedSyncStr)) {
            return; // commands are processed only after contacts sync has finished
        }

        String cmd = null;
        String payload = null;
        boolean isSiplink = command.startsWith("SIPLINK_COMMAND");
        // The prefixed form is prefix:verb:payload. For "SIPLINK_COMMAND:contacts add:{...}", cmd
        // becomes "contacts add" and payload "{...}". Only the first two colons split, so the JSON
        // may hold colons, and without a second colon cmd stays null.
        if (isSiplink) {
            int pos = command.indexOf(":");
            int secondColon = -1;
            if (pos > 0) {
                secondColon = command.indexOf(":", pos + 1);
            }
            if (pos > 0 && secondColon > 0) {
                cmd = command.substring(pos + 1, secondColon).trim().toLowerCase();
                payload = command.substring(secondColon + 1);
            }
        } else {
            // The plain form splits at the first colon, so "Contacts Del:{...}" gives "contacts
            // del". A leading colon (pos 0) is rejected.
            int pos = command.indexOf(":");
            if (pos > 0) {
                cmd = command.substring(0, pos).trim().toLowerCase();
                payload = command.substring(pos + 1);
            }
        }

        // An empty verb, an empty payload or an unknown verb falls through with no effect.
        if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(payload)) {
            switch (cmd) {
                case "contacts add":
                    // Malformed JSON in either branch is logged and the whole command is dropped.
                    try {
                        JSONObject jsonCmd = new JSONObject(payload);
                        List<PhoneBookContact.PhoneDelta> phoneDeltas =
                                PhoneBookContact.parsePhoneDeltas(PhoneBookContact.PhoneDelta.Type.ADD, new JSONObject(payload));
                        // Additions need both parsed deltas and a "phones" key. The "blocked" and
                        // "unblocked" keys are handled on their own, so one payload can carry all
                        // three.
                        if (!phoneDeltas.isEmpty() && jsonCmd.has("phones")) {
                            applyPhoneDeltas(context, account, phoneDeltas);
                        }
                        if (jsonCmd.has("blocked")) {
                            String number = jsonCmd.getString("blocked");
                            setContactBlocked(context, number, true);
                        }
                        if (jsonCmd.has("unblocked")) {
                            String number = jsonCmd.getString("unblocked");
                            setContactBlocked(context, number, false);
                        }
                    } catch (JSONException e) {
                        Log.e("SiplinkCommand", "", e);
                    }
                    break;
                case "contacts del":
                    try {
                        List<PhoneBookContact.PhoneDelta> phoneDeltas =
                                PhoneBookContact.parsePhoneDeltas(PhoneBookContact.PhoneDelta.Type.DEL, new JSONObject(payload));
                        if (!phoneDeltas.isEmpty()) {
                            applyPhoneDeltas(context, account, phoneDeltas);
                        }
                    } catch (JSONException e) {
                        Log.e("SiplinkCommand", "", e);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the contact by number and acts only on its first visible phone. A write happens
     * only for a verified phone being unblocked or an unverified phone being blocked; the other
     * two combinations, or a missing contact or phone, leave everything as is.
     */
    public final void setContactBlocked(Context context, String number, boolean blocked) {
        Contact contact = CommonUtils.contactLookup.queryContact(number, "", true);
        if (contact == null) {
            return;
        }

        Phone visiblePhone = contact.getFirstVisiblePhone();
        if (visiblePhone == null) {
            return;
        }

        if (visiblePhone.verified && !blocked) {
            updateBlockedState(context, contact, false);
        } else if (!visiblePhone.verified && blocked) {
            updateBlockedState(context, contact, true);
        }
    }

    /**
     * Builds DATA3 from the phone label plus a suffix chosen by the phone's active flag and the
     * requested state. For example, label "Mobile", inactive and blocked gives
     * "Xwebphone:Mobile:B". It then updates that phone's data row through
     * ContactOperations.toSyncUri.
     */
    public final void updateBlockedState(Context context, Contact contact, boolean blocked) {
        ContentValues values = new ContentValues();
        {
            ContentResolver resolver = context.getContentResolver();

            final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ArrayList<String> imageUrls = new ArrayList<String>();

            values.clear();

            Phone phone = contact.getFirstVisiblePhone();

            if (!contact.getFirstVisiblePhone().active) {
                if (blocked) {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + phone.label + ":B");
                } else {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + phone.label);
                }
            } else {
                if (blocked) {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + phone.label + ":C");
                } else {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + phone.label + ":A");
                }
            }
            // The phone's priority field is used as the data row id. With a negative value, only
            // an error is logged and no operation is queued.
            long phoneId = phone.priority;
            if (phoneId >= 0) {

                Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(phoneId)).build();

                operationList.add(ContentProviderOperation.newUpdate(ContactOperations.toSyncUri(phoneUri))
                        .withValues(values)
                        .build());
            } else {
                Log.e("ContactOperations", "Cannot found uri to update block phone for number:" + phone);
            }


            int size = operationList.size();

            // The batch holds at most the one update. Provider failures are logged and not
            // rethrown.
            if (size != 0) {
                try {
                    resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                    operationList.clear();
                    if (!imageUrls.isEmpty()) {
                        for (String url : imageUrls) {
                            AppImageLoader.getInstance().removeCachedPhoto(url);
                        }
                        imageUrls.clear();
                    }
                } catch (OperationApplicationException|RemoteException e) {
                    Log.e("BatchOperation", " storing contact data failed", e);
                }
            }
        }
    }

    /**
     * Each delta's contact is found by number, falling back to its contact id, and deltas with no
     * contact are skipped. Every operation goes into one BatchOperation applied after the loop, so
     * nothing reaches the provider until all deltas are processed.
     */
    public final void applyPhoneDeltas(final Context context, Account account, List<PhoneBookContact.PhoneDelta> phoneDeltas) {
        BatchOperation batchOperation = new BatchOperation(context, context.getContentResolver());

        for (PhoneBookContact.PhoneDelta phoneDelta : phoneDeltas) {
            Contact contact = CommonUtils.contactLookup.findContact(phoneDelta.number, true);
            if (contact == null) {
                // try search contact by id
                contact = CommonUtils.contactLookup.getContactById((long)phoneDelta.contactId);
            }
            if (contact == null) {
                continue;
            }

            switch (phoneDelta.type) {
                case ADD: {
                    for (Phone phone : contact.phones) {
                        boolean matchesWithoutTrunkZero = false;
                        // A number with a single leading zero also matches when the delta contains
                        // it without that zero. "0612" becomes "612", which "31612" contains;
                        // numbers starting "00" are excluded.
                        if (phone.normalizedNumber.startsWith("0") && !phone.normalizedNumber.startsWith("00")) {
                            matchesWithoutTrunkZero = phoneDelta.number.contains(phone.normalizedNumber.replaceFirst("0", ""));
                        }
                        // Matching is loose: an exact match, the delta containing the stored
                        // number with spaces removed, the trunk-zero case, or the spaceless stored
                        // number containing the delta. Only a hidden phone is re-added, and break
                        // stops at the first match, so each delta adds at most one phone.
                        if ((phone.normalizedNumber.equals(phoneDelta.number) ||
                                phoneDelta.number.contains(phone.normalizedNumber.replaceAll(" ", "")) ||
                                matchesWithoutTrunkZero ||
                                phone.normalizedNumber.replaceAll(" ", "").contains(phoneDelta.number)) && phone.hidden) {
                            ContactOperations contactOps;
                            // A contact with a positive revision is updated through that revision;
                            // otherwise the operations are built from the account, the delta's
                            // login and its number.
                            if (contact.revision > 0) {
                                contactOps = new ContactOperations(contact.revision, batchOperation);
                            } else {
                                contactOps = new ContactOperations(account, phoneDelta.login, phoneDelta.number, true, batchOperation);
                            }
                            contactOps.addDisplayName(contact.name);
                            // The delta number gets a leading plus in each written row, so 31612
                            // is stored as +31612.
                            contactOps.addPhoneNumber("+" + phoneDelta.number, phone.label, phone.type, phoneDelta.login, false);
                            contactOps.addCallAndMessageData(phoneDelta.login, phone.label, "+" + phoneDelta.number, phone.type, phone.number);
                            contactOps.addCallOutData(phone.label, "+" + phoneDelta.number, phone.type, phone.number);
                            for (Long id : contact.linkedIds) {
                                contactOps.addAggregationException(id);
                            }
                            break;
                        }
                    }

                    break;
                }
                case DEL: {
                    // Visible phones are counted first to choose between removing one phone's rows
                    // and deleting the whole raw contact.
                    int visible = 0;
                    for (Phone phone : contact.phones) {
                        if (!phone.hidden) {
                            visible++;
                        }
                    }

                    for (Phone phone : contact.phones) {
                        boolean matchesWithoutTrunkZero = false;
                        if (phone.normalizedNumber.startsWith("0") && !phone.normalizedNumber.startsWith("00")) {
                            matchesWithoutTrunkZero = phoneDelta.number.contains(phone.normalizedNumber.replaceFirst("0", ""));
                        }
                        if (phone.normalizedNumber.equals(phoneDelta.number) ||
                                phoneDelta.number.contains(phone.normalizedNumber.replaceAll(" ", "")) ||
                                matchesWithoutTrunkZero ||
                                phone.normalizedNumber.replaceAll(" ", "").contains(phoneDelta.number)) {

                            ContentProviderOperation delOp;
                            // With more than one visible phone, only rows in the app account whose
                            // data_sync1 equals the delta login, whose contact_id is this contact,
                            // and whose mimetype is the standard phone type or one of the app's
                            // phone, call-out, video or message types are deleted.
                            if (visible > 1) {
                                // delete phone
                                Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
                                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                                        .build();

                                Cursor dataRows = context.getContentResolver().query(dataUri, new String[] {
                                                        BaseColumns._ID
                                                },
                                        "data_sync1=? AND contact_id=? AND mimetype IN " +
                                                "('vnd.android.cursor.item/phone_v2'," +
                                                "'vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone'," +
                                                "'vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone.out'," +
                                                "'vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video'," +
                                                "'vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message.out'," +
                                                "'vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message'" +
                                                ")",
                                        new String[] {
                                                phoneDelta.login, Long.toString(contact.id) },
                                        null);
                                // A null cursor queues no deletions; the cursor is closed once its
                                // rows have been read.
                                if (dataRows != null) {
                                    while (dataRows.moveToNext()) {
                                        delOp = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                                ContactsContract.Data.CONTENT_URI,
                                                dataRows.getInt(0))).build();
                                        batchOperation.operations.add(delOp);
                                    }
                                    dataRows.close();
                                }
                            } else if (visible == 1) {
                                // last phone, delete contact
                                delOp = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                        ContactsContract.RawContacts.CONTENT_URI,
                                        contact.revision)).build();
                                // The raw contact is addressed by contact.revision as its id. With
                                // no visible phones (visible 0), nothing is deleted.
                                batchOperation.operations.add(delOp);
                            }

                            // Only the first matching phone is acted on for each delta.
                            break;
                        }
                    }

                    break;
                }
            }
        }

        // apply changes
        batchOperation.apply();
    }
}
