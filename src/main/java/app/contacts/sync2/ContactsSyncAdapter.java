/*
 * Runs a contacts sync pass for an account. Local phone, email and app-specific data rows are
 * grouped into one PhoneBookContact per contact id. Contacts with unpaired phones are then deleted
 * or trimmed. The remaining contacts with isPbxContact false are uploaded, the server is polled
 * for a delta, and its entries are written back through BatchOperation. When upload is off in the
 * account's user data, an is_uploaded_empty_contact_list flag instead controls a single empty-list
 * upload. Start and end status go out through broadcastSyncStatus, and no work is done without the
 * setting and both contacts permissions.
 */
package app.contacts.sync2;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.account2.SettingsManagerImpl;
import app.contacts.sync.ContactOperations;
import app.contacts.sync3.ContactDeltaHttpAction;
import app.contacts.sync3.ContactOperationBuilder;
import app.contacts.sync3.ContactUploadHttpAction;
import app.device.CommonUtils;
import app.util.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.contacts.sync.provider.PhoneBookContact;
import unique.packagename.contacts.sync.provider.PhoneBookContact.PhoneDelta;
import unique.packagename.http.HttpActionResponse;

/**
 * SyncAdapter implementation for synchronizing phone book data to Android {@link android.content.ContentProvider} {@link android.provider.ContactsContract}
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    public ContactsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * status must be non-null because equals is called on it. Only "ok" also writes the
     * finished-sync flag to the account's user data, so "start" and "fail" leave that flag
     * untouched.
     */
    public final void broadcastSyncStatus(Account account, String status) {
        AccountManager am = AccountManager.get(getContext());
        if (status.equals("ok")) {
            am.setUserData(account, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "true");
        }
        Intent in = new Intent("com.cloudphone.xwebphone.CONTACTS_SYNC");
        in.putExtra("com.cloudphone.xwebphone.CONTACTS_SYNC", status);
        getContext().sendBroadcast(in);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Every pass that returns normally broadcasts twice: "start" here, then "ok" or "fail" at
        // the end.
        broadcastSyncStatus(account, "start");


        // The account-level setting, READ_CONTACTS and WRITE_CONTACTS must all hold. Otherwise
        // nothing is read or written.
        if (SettingsManagerImpl.getInstance().checkContactsSyncPermission() && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactOperationBuilder cob;
            cob = new ContactOperationBuilder();
            Context context = getContext();

            // Used only as the value that response statuses are compared against; it is never
            // reassigned.
            HttpActionResponse.Status httpStatus = HttpActionResponse.Status.OK;

            AccountManager am = AccountManager.get(context);

            String uploadContactsS = am.getUserData(account, "contacts_sync_upload_contact_enable");

            // A missing or empty value counts as false. Boolean.valueOf also yields false for any
            // text other than a case-insensitive "true".
            boolean uploadContacts = TextUtils.isEmpty(uploadContactsS) ? false : Boolean.valueOf(uploadContactsS).booleanValue();

            if (uploadContacts) {
                ArrayList<PhoneBookContact> contacts = new ArrayList<PhoneBookContact>();
                // Lets delta entries, which carry a contact id, find the PhoneBookContact built
                // for that id.
                Map<Integer, PhoneBookContact> contactsIndex = new HashMap<Integer, PhoneBookContact>();

                // Both queries are sorted by contact id so the loop below can walk them in step.
                // Here dataCursor has one row per phone, email or app-specific data item.
                Cursor dataCursor = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.LABEL,
                                ContactsContract.Data.DISPLAY_NAME,
                                ContactsContract.RawContacts.ACCOUNT_TYPE,
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.Data._ID

                        },
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE + " IN (?,?,?,?,?,?,?)",
                        new String[]{
                                "vnd.android.cursor.item/phone_v2",
                                "vnd.android.cursor.item/email_v2",
                                "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone",
                                "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone.out",
                                "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video",
                                "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message.out",
                                "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message",

                        }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                );


                // rawContactsCursor is read only to decide, from the aggregation mode, whether a
                // contact id is kept.
                Cursor rawContactsCursor = context.getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{
                                ContactsContract.RawContacts.CONTACT_ID,
                                ContactsContract.RawContacts.AGGREGATION_MODE
                        },
                        null, null, ContactsContract.RawContacts.CONTACT_ID
                );


                // On an empty result isAfterLast is true after this call, so the read loop below
                // does no work.
                if (dataCursor != null) {
                    dataCursor.moveToFirst();
                }

                // Per-contact flag set from the aggregation mode of the raw-contact row matched to
                // the current id. It is true when that mode is not DISABLED, and rows are
                // collected only while it is true.
                boolean hasNoDeletedContact = false;
                // If rawContactsCursor is null or empty, or dataCursor is null, no rows are
                // collected and contacts stays empty.
                if (rawContactsCursor != null && rawContactsCursor.moveToFirst() && dataCursor != null) {

                    //some hack to check whether this contact is not deleted
                    int contactIdTmp = -1;
                    // The last contact that received a data row. A following row with the same
                    // contact id appends to it instead of creating another object.
                    PhoneBookContact contactTmp = null;
                    try {

                        while (!dataCursor.isAfterLast()) {

                            if (contactIdTmp == -1) {
                                contactIdTmp = dataCursor.getInt(0);

                                //check for deleted contacts
                                boolean passed = false;
                                // First contact: rawContactsCursor advances until its id is not
                                // below the first dataCursor id, and that row's mode sets the flag.
                                // If rawContactsCursor runs out, the flag keeps its previous value.
                                // Example: rawContactsCursor ids 3,5,8 and dataCursor id 5 stop
                                // rawContactsCursor at 5.
                                while (rawContactsCursor.getInt(0) < contactIdTmp) {
                                    // Running out sets passed, so the check after this loop does
                                    // not read the cursor past its last row.
                                    if (!rawContactsCursor.moveToNext()) {
                                        passed = true;
                                        break;
                                    }
                                    hasNoDeletedContact = rawContactsCursor.getInt(1) != ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED;
                                }
                                if (!passed) {
                                    hasNoDeletedContact = rawContactsCursor.getInt(1) != ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED;
                                }

                            } else if (contactIdTmp < dataCursor.getInt(0)) {
                                // The flag is reset before the search. The raw cursor then
                                // advances while its id is below the new one, taking the mode of
                                // each row it moves onto. Example: the raw cursor sits at 5 with 8
                                // next, and the data id is 8; it moves to 8 and uses that row's
                                // mode. If the raw cursor already sits at or past the new id, the
                                // loop does not run, the flag stays false and that contact's rows
                                // are skipped.
                                contactIdTmp = dataCursor.getInt(0);
                                hasNoDeletedContact = false;
                                //check for deleted contacts
                                while (rawContactsCursor.getInt(0) < contactIdTmp && rawContactsCursor.moveToNext()) {
                                    hasNoDeletedContact = rawContactsCursor.getInt(1) != ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED;
                                }
                            }


                            if (!hasNoDeletedContact) {
                                // skip rows of this contact
                                contactIdTmp = dataCursor.getInt(0);
                                dataCursor.moveToNext();
                                continue;
                            }

                            // Rows of the SIM account type are dropped. contactIdTmp keeps this
                            // id, so later rows of the same contact are not mistaken for a new
                            // contact.
                            if ("vnd.sec.contact.sim".equals(dataCursor.getString(6))) {

                                dataCursor.moveToNext();
                                continue;
                            }

                            String mimeType = dataCursor.getString(7);
                            PhoneBookContact contactInfo;
                            if (contactIdTmp != dataCursor.getInt(0)) {
                                contactIdTmp = dataCursor.getInt(0);
                                contactInfo = new PhoneBookContact(contactIdTmp, dataCursor.getString(5));
                                contacts.add(contactInfo);
                                contactsIndex.put(contactIdTmp, contactInfo);

                            } else {
                                // contactIdTmp already equals this row's id here, so the choice
                                // rests on contactTmp. With none yet, or one with a different
                                // contactId, a new PhoneBookContact is created and indexed;
                                // otherwise the current one is reused.
                                if (contactTmp == null) {
                                    contactInfo = new PhoneBookContact(contactIdTmp, dataCursor.getString(5));
                                    contacts.add(contactInfo);
                                    contactsIndex.put(contactIdTmp, contactInfo);

                                } else if (contactTmp.contactId != contactIdTmp) {
                                    contactInfo = new PhoneBookContact(contactIdTmp, dataCursor.getString(5));
                                    contacts.add(contactInfo);
                                    contactsIndex.put(contactIdTmp, contactInfo);
                                } else {
                                    contactInfo = contactTmp;
                                }
                            }

                            // Indices follow the projection order: 2 number, 3 type, 4 label, 6
                            // account type, 8 the data row _ID. The Phone column constants alias
                            // the generic DATA columns, so email and app-specific rows are read
                            // the same way.
                            String number = dataCursor.getString(2);
                            int phoneType = dataCursor.getInt(3);
                            String phoneLabel = dataCursor.getString(4);
                            String accountType = dataCursor.getString(6);
                            long foreignId = dataCursor.getLong(8);

                            // Column 1 is the raw contact id, read as int and widened to long.
                            // foreignId above is the data row's own _ID.
                            long ourId = dataCursor.getInt(1);

                            //given phone exist in contact
                            contactInfo.applyDelta(account, number, phoneType, phoneLabel, mimeType, accountType, foreignId, ourId);

                            // Remembered so the next row with the same contact id is added to this
                            // object.
                            contactTmp = contactInfo;

                            dataCursor.moveToNext();
                        }
                    } finally {
                        // The finally block closes both cursors even if reading a row throws.
                        if (dataCursor != null) {
                            dataCursor.close();
                        }
                        if (rawContactsCursor != null) {
                            rawContactsCursor.close();
                        }
                    }
                } else {
                    // Cursors that were opened are still closed when the read loop is skipped.
                    if (dataCursor != null) {
                        dataCursor.close();
                    }
                    if (rawContactsCursor != null) {
                        rawContactsCursor.close();
                    }
                }


                //Do cleanup of contacts without paired contact
                BatchOperation cleanupBO = new BatchOperation(context, context.getContentResolver());

                // Each contact is added at most once, because the inner loop breaks at its first
                // phone with foreignId -1.
                ArrayList<PhoneBookContact> notPairedContacts = new ArrayList<PhoneBookContact>();

                for (PhoneBookContact contact : contacts) {
                    if (!contact.isPbxContact) {
                        for (Map.Entry<String, PhoneBookContact.PhoneIds> e : contact.phones.entrySet()) {
                            PhoneBookContact.PhoneIds phoneIds = e.getValue();

                            if (phoneIds.foreignId == -1) {
                                notPairedContacts.add(contact);
                                break;
                            }
                        }
                    }
                }

                for (PhoneBookContact notPairedContact : notPairedContacts) {

                    String message = "Cleanup no paired contact:" + notPairedContact;
                    // A contact with several phones may be trimmed rather than deleted. A
                    // single-phone contact always has its whole raw contact removed.
                    if (notPairedContact.phones.size() > 1) {

                        //no phone has buddy

                        boolean noPhoneHasBuddy = true;

                        for (Map.Entry<String, PhoneBookContact.PhoneIds> e : notPairedContact.phones.entrySet()) {
                            PhoneBookContact.PhoneIds phoneIds = e.getValue();

                            // A phone counts as paired only when both foreignId and ourId are set.
                            // With no paired phone the raw contact is deleted. Otherwise only the
                            // phones with foreignId -1 go to cob.addContactData.
                            if (phoneIds.foreignId > -1 && phoneIds.ourId > -1) {

                                noPhoneHasBuddy = false;

                            }
                        }

                        if (noPhoneHasBuddy) {
                            ContentProviderOperation delOp = StringHelpers.buildAppendedIdOperation(ContactsContract.RawContacts.CONTENT_URI, notPairedContact.rawContactId);

                            cleanupBO.operations.add(delOp);
                        } else {
                            for (Map.Entry<String, PhoneBookContact.PhoneIds> e : notPairedContact.phones.entrySet()) {
                                PhoneBookContact.PhoneIds phoneIds = e.getValue();

                                if (phoneIds.foreignId == -1) {
                                    cob.addContactData(cleanupBO, phoneIds);
                                }
                            }
                        }
                    } else {
                        ContentProviderOperation delOp = StringHelpers.buildAppendedIdOperation(ContactsContract.RawContacts.CONTENT_URI, notPairedContact.rawContactId);

                        cleanupBO.operations.add(delOp);
                    }

                    // The cleanup batch is applied once per contact, so each contact's operations
                    // are sent separately. A failed batch is not cleared and goes out again with
                    // the next contact's operations. An UnsupportedOperationException is logged
                    // and the loop continues.
                    try {
                        cleanupBO.apply();
                    } catch (UnsupportedOperationException e) {
                        Log.e("BuddyContactSyncProv", "", e);
                    }
                }

                // Built from contacts as they were read, so deletions made during cleanup do not
                // change what is uploaded.
                ArrayList<PhoneBookContact> nonSIPContacts = new ArrayList<PhoneBookContact>();

                for (PhoneBookContact contact : contacts) {
                    if (!contact.isPbxContact) {
                        nonSIPContacts.add(contact);
                    }

                }

                // Set only when the upload itself returns OK, whether or not a delta later
                // arrives.
                boolean didUploadContactList = false;
                //post contacts groups to server
                if (!nonSIPContacts.isEmpty()) {

                    ContactUploadHttpAction httpAction = new ContactUploadHttpAction("full", nonSIPContacts);

                    HttpActionResponse response = CommonUtils.executeHttpActions(context, httpAction);

                    // On OK, response.getData() is the token used to poll for the delta.
                    if (httpStatus.equals(response.getStatus())) {

                        cob.pause(500);


                        List<PhoneDelta> delta = null;
                        String token = (String) response.getData();

                        long totalTimeSlept = 0;
                        // Polls at most 100 times. An OK response supplies the delta and ends the
                        // loop. Status code 454 waits through cob.pause(5000) and tries again. Any
                        // other status ends the loop with delta still null. Example: 454 on every
                        // try gives 100 polls, and totalTimeSlept reaches 500000, which becomes
                        // 500 after the division below.
                        for (int i = 0; i < 100; i++) {
                            ContactDeltaHttpAction contactDelta = new ContactDeltaHttpAction(token);

                            HttpActionResponse deltaResp = CommonUtils.executeHttpActions(context, contactDelta);


                            if (httpStatus.equals(deltaResp.getStatus())) {

                                delta = (List<PhoneDelta>) deltaResp.getData();


                                break;
                            }

                            int statCode = deltaResp.getStatusCode();

                            if (statCode == 454) {//retry up to 100 times
                                cob.pause(5000);


                                totalTimeSlept += 1000 * 5;

                            } else {
                                break;
                            }
                        }
                        totalTimeSlept = totalTimeSlept / 1000;


                        // With no OK poll, delta is null and nothing is written to the provider,
                        // yet the upload still counts as done below.
                        if (delta != null) {

                            // True when at least one entry has type ADD. An empty list, or one
                            // with no ADD entry, stores "false".
                            boolean hasDelta = false;
                            for (PhoneDelta d : delta) {
                                if (d.type == PhoneDelta.Type.ADD) {
                                    hasDelta = true;
                                    break;
                                }
                            }

                            //remember whether any new contact arrived
                            am.setUserData(account, "has_new_contacts", Boolean.toString(hasDelta));

                            for (PhoneDelta d : delta) {
                                String m = "add contact to buddies:" + d;
                            }

                            BatchOperation bo = new BatchOperation(context, context.getContentResolver());
                            for (PhoneDelta phoneDelta : delta) {

                                // The switch is on the enum's ordinal. Ordinal 0 adds data for the
                                // matched local phone, ordinal 1 removes it, and any other ordinal
                                // adds nothing.
                                switch (phoneDelta.type.ordinal()) {
                                    case 0: {

                                        // contactsIndex holds only contact ids read in this pass,
                                        // so the delta's contactId is expected to be one of them.
                                        PhoneBookContact contact = contactsIndex.get(phoneDelta.contactId);

                                        ContactOperations ops;
                                        // With a known raw contact id, operations target that raw
                                        // contact. Otherwise ContactOperations is built from the
                                        // account, login and number.
                                        if (contact.rawContactId > -1) {

                                            ops = new ContactOperations(contact.rawContactId, bo);
                                        } else {
                                            ops = new ContactOperations(account, phoneDelta.login, phoneDelta.number, true, bo);
                                        }
                                        PhoneBookContact.PhoneIds phoneIds = contact.phones.get(phoneDelta.number);
                                        // phones is keyed by the local number, so the delta number
                                        // must match a key exactly. Otherwise no data rows are
                                        // added for this entry.
                                        if (phoneIds != null) {
                                            ops.addDisplayName(contact.displayName);
                                            // The server number gets a "+" prefix, e.g. "48123"
                                            // becomes "+48123". lookupKey keeps the local
                                            // form.
                                            ops.addPhoneNumber("+" + phoneDelta.number, phoneIds.lookupKey, phoneIds.phoneType, phoneDelta.login, false);
                                            ops.addCallAndMessageData(phoneDelta.login, phoneIds.lookupKey, "+" + phoneDelta.number, phoneIds.phoneType, phoneIds.phoneLabel);
                                            ops.addCallOutData(phoneIds.lookupKey, "+" + phoneDelta.number, phoneIds.phoneType, phoneIds.phoneLabel);
                                            ops.addAggregationException(phoneIds.rawContactId);
                                        }
                                        break;
                                    }
                                    case 1: {

                                        PhoneBookContact contact = contactsIndex.get(phoneDelta.contactId);

                                        // Only a contact with a raw contact id is changed, and its
                                        // phones with ourId set are counted. Example: phones with
                                        // ourId 12, 12 and -1 count 2, so only the matched phone
                                        // goes to addContactData. A count of exactly 1 deletes the
                                        // whole raw contact, and 0 leaves the batch unchanged.
                                        if (contact.rawContactId > -1) {

                                            int nPhones = 0;

                                            for (Map.Entry<String, PhoneBookContact.PhoneIds> e : contact.phones.entrySet()) {
                                                PhoneBookContact.PhoneIds phoneIds = e.getValue();

                                                if (phoneIds.ourId > -1) {
                                                    nPhones++;
                                                }
                                            }
                                            if (nPhones > 1) {

                                                PhoneBookContact.PhoneIds phoneIds = contact.phones.get(phoneDelta.number);
                                                if (phoneIds != null) {
                                                    cob.addContactData(bo, phoneIds);
                                                }
                                            } else if (nPhones == 1) {
                                                ContentProviderOperation delOp = StringHelpers.buildAppendedIdOperation(ContactsContract.RawContacts.CONTENT_URI, contact.rawContactId);

                                                bo.operations.add(delOp);
                                            } else {
                                                String message = "Cannot found matched phone to:" + phoneDelta + " on contact:" + contact;
                                            }
                                        }
                                        break;
                                    }
                                }


                                // Flushing after any entry that pushes the count past 100 limits a
                                // batch to 100 operations plus those added by one delta entry.
                                if (bo.getOperationCount() > 100) {
                                    bo.apply();
                                }
                            }
                            // Sends the remainder; apply returns at once if nothing is left.
                            bo.apply();
                        }

                        didUploadContactList = true;
                    }


                }
                if (didUploadContactList) {


                    // Marks the list as a real upload. The next pass with upload off then posts
                    // one empty list.
                    am.setUserData(account, "is_uploaded_empty_contact_list", "false");


                }

            } else {

                // With upload off, the flag cycles through three states. Any value that reads as
                // false, such as "false" after a real upload, posts an empty list and becomes
                // "true" on OK. "true" is reset to "", and an empty or missing value does nothing.
                // After uploads stop, the server gets one empty list, and later passes send
                // nothing.
                String isUploadedEmptyContactList = am.getUserData(account, "is_uploaded_empty_contact_list");

                if (!TextUtils.isEmpty(isUploadedEmptyContactList)) {
                    if (Boolean.valueOf(isUploadedEmptyContactList).booleanValue()) {

                        am.setUserData(account, "is_uploaded_empty_contact_list", "");

                    } else {
                        boolean didUploadContactList = false;
                        //post empty contacts groups to server
                        ContactUploadHttpAction httpAction = new ContactUploadHttpAction("full", new ArrayList<PhoneBookContact>());

                        HttpActionResponse response = CommonUtils.executeHttpActions(context, httpAction);

                        if (httpStatus.equals(response.getStatus())) {
                            didUploadContactList = true;
                            cob.pause(500);


                        }
                        if (didUploadContactList) {
                            am.setUserData(account, "is_uploaded_empty_contact_list", "true");


                        }
                    }
                }


            }
            // Only errors already counted in syncResult lead to "fail"; nothing in this method
            // records errors there.
            if (syncResult.hasSoftError() || syncResult.hasHardError()) {
                broadcastSyncStatus(account, "fail");
            } else {
                broadcastSyncStatus(account, "ok");
            }
        } else {

            // The "ok" broadcast also sets the finished-sync user data, the same as after a
            // completed pass.
            broadcastSyncStatus(account, "ok");
        }
    }

}
