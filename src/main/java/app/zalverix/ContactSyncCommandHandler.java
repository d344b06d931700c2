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

import app.contacts.ui.ContactsDao;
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
        return command.startsWith("SIPLINK_COMMAND");
    }

    @Override
    public void handleCommand(Context context, String fromUsername, String command) {
        Account account = AppAccountAuthenticator.getAccount(context);
        if (account == null) {
            return;
        }

        AccountManager accountManager = AccountManager.get(context);
        String contactsFinishedSyncStr = accountManager.getUserData(account, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC");
        if (TextUtils.isEmpty(contactsFinishedSyncStr)) {
            return; // commands are processed only after contacts sync has finished
        }

        String cmd = null;
        String payload = null;
        boolean isSiplink = command.startsWith("SIPLINK_COMMAND");
        if (isSiplink) {
            int pos = command.indexOf(":");
            int pos2 = -1;
            if (pos > 0) {
                pos2 = command.indexOf(":", pos + 1);
            }
            if (pos > 0 && pos2 > 0) {
                cmd = command.substring(pos + 1, pos2).trim().toLowerCase();
                payload = command.substring(pos2 + 1);
            }
        } else {
            int pos = command.indexOf(":");
            if (pos > 0) {
                cmd = command.substring(0, pos).trim().toLowerCase();
                payload = command.substring(pos + 1);
            }
        }

        if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(payload)) {
            switch (cmd) {
                case "contacts add":
                    try {
                        JSONObject jsonCmd = new JSONObject(payload);
                        List<PhoneBookContact.PhoneDelta> phoneDeltas =
                                PhoneBookContact.parsePhoneDeltas(PhoneBookContact.PhoneDelta.Type.ADD, new JSONObject(payload));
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

    public final void setContactBlocked(Context context, String number, boolean blocked) {
        Contact c = ((ContactsDao)CommonUtils.contactLookup).queryContact(number, "", true);
        if (c == null) {
            return;
        }

        Phone visiblePhone = c.getFirstVisiblePhone();
        if (visiblePhone == null) {
            return;
        }

        if (visiblePhone.verified && !blocked) {
            updateBlockedState(context, c, false);
        } else if (!visiblePhone.verified && blocked) {
            updateBlockedState(context, c, true);
        }
    }

    public final void updateBlockedState(Context context, Contact c, boolean blocked) {
        ContentValues values = new ContentValues();
        {
            ContentResolver resolver = context.getContentResolver();

            final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ArrayList<String> imageUrls = new ArrayList<String>();

            values.clear();

            Phone pp = c.getFirstVisiblePhone();

            if (!c.getFirstVisiblePhone().active) {
                if (blocked) {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + pp.label + ":B");
                } else {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + pp.label);
                }
            } else {
                if (blocked) {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + pp.label + ":C");
                } else {
                    values.put(ContactsContract.CommonDataKinds.Phone.DATA3, "Xwebphone:" + pp.label + ":A");
                }
            }
            long phoneId = pp.priority;
            if (phoneId >= 0) {

                Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon()
                        .appendPath(String.valueOf(phoneId)).build();

                operationList.add(ContentProviderOperation.newUpdate(ContactOperations.toSyncUri(phoneUri))
                        .withValues(values)
                        .build());
            } else {
                Log.e("ContactOperations", "Cannot found uri to update block phone for number:" + pp);
            }


            int size = operationList.size();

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

    public final void applyPhoneDeltas(final Context context, Account account, List<PhoneBookContact.PhoneDelta> phoneDeltas) {
        BatchOperation batchOperation = new BatchOperation(context, context.getContentResolver());

        for (PhoneBookContact.PhoneDelta phoneDelta : phoneDeltas) {
            Contact c = ((ContactsDao) CommonUtils.contactLookup).findContact(phoneDelta.number, true);
            if (c == null) {
                // try search contact by id
                c = ((ContactsDao) CommonUtils.contactLookup).getContactById((long)phoneDelta.contactId);
            }
            if (c == null) {
                continue;
            }

            switch (phoneDelta.type) {
                case ADD: {
                    for (Phone pp : c.phones) {
                        boolean check94 = false;
                        if (pp.normalizedNumber.startsWith("0") && !pp.normalizedNumber.startsWith("00")) {
                            check94 = phoneDelta.number.contains(pp.normalizedNumber.replaceFirst("0", ""));
                        }
                        if ((pp.normalizedNumber.equals(phoneDelta.number) ||
                                phoneDelta.number.contains(pp.normalizedNumber.replaceAll(" ", "")) ||
                                check94 ||
                                pp.normalizedNumber.replaceAll(" ", "").contains(phoneDelta.number)) && pp.hidden) {
                            ContactOperations contOps;
                            if (c.revision > 0) {
                                contOps = new ContactOperations(c.revision, batchOperation);
                            } else {
                                contOps = new ContactOperations(account, phoneDelta.login, phoneDelta.number, true, batchOperation);
                            }
                            contOps.addDisplayName(c.name);
                            contOps.addPhoneNumber("+" + phoneDelta.number, pp.label, pp.type, phoneDelta.login, false);
                            contOps.addCallAndMessageData(phoneDelta.login, pp.label, "+" + phoneDelta.number, pp.type, pp.number);
                            contOps.addCallOutData(pp.label, "+" + phoneDelta.number, pp.type, pp.number);
                            for (Long id : c.linkedIds) {
                                contOps.addAggregationException(id);
                            }
                            break;
                        }
                    }

                    break;
                }
                case DEL: {
                    int visible = 0;
                    for (Phone pp : c.phones) {
                        if (!pp.hidden) {
                            visible++;
                        }
                    }

                    for (Phone pp : c.phones) {
                        boolean check94 = false;
                        if (pp.normalizedNumber.startsWith("0") && !pp.normalizedNumber.startsWith("00")) {
                            check94 = phoneDelta.number.contains(pp.normalizedNumber.replaceFirst("0", ""));
                        }
                        if (pp.normalizedNumber.equals(phoneDelta.number) ||
                                phoneDelta.number.contains(pp.normalizedNumber.replaceAll(" ", "")) ||
                                check94 ||
                                pp.normalizedNumber.replaceAll(" ", "").contains(phoneDelta.number)) {

                            ContentProviderOperation delOp;
                            if (visible > 1) {
                                // delete phone
                                Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
                                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                                        .build();

                                Cursor ii = context.getContentResolver().query(dataUri, new String[] {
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
                                                phoneDelta.login, Long.toString(c.id) },
                                        null);
                                if (ii != null) {
                                    while (ii.moveToNext()) {
                                        delOp = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                                ContactsContract.Data.CONTENT_URI,
                                                ii.getInt(0))).build();
                                        batchOperation.operations.add(delOp);
                                    }
                                    ii.close();
                                }
                            } else if (visible == 1) {
                                // last phone, delete contact
                                delOp = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                                        ContactsContract.RawContacts.CONTENT_URI,
                                        c.revision)).build();
                                batchOperation.operations.add(delOp);
                            }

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
