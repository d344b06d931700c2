/*
 * Handles a tap in an account picker dialog by saving a contact card into the chosen account. The
 * account is read from the AccountAdapter at the tapped position, and a ContactOperations is built
 * for that account's name and type. The card is inserted after a photo is attached if one exists.
 * Success and failure each end in a short toast, and failures are logged as well.
 */
package app.chat.attachment;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.io.File;
import java.io.IOException;

import ezvcard.android.ContactOperations;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import unique.packagename.events.data.ContactVCardEventData;
import app.logging.AppLogger;

public class SaveContactListener implements DialogInterface.OnClickListener {
    public final ContactVCardEntry entry;
    public final ContactVCardEntry.AccountAdapter accounts;
    public final ezvcard.VCard contact;
    public final ContactVCardEventData vcard;
    public final Context context;

    public SaveContactListener(ContactVCardEntry entry, ContactVCardEntry.AccountAdapter accounts, ezvcard.VCard contact, ContactVCardEventData vcard, Context context) {
        this.entry = entry;
        this.accounts = accounts;
        this.contact = contact;
        this.vcard = vcard;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContactVCardEntry.AccountAdapter accountAdapter = accounts;
        // which is the tapped list position, so it indexes the adapter directly; the adapter must
        // be the one that filled the dialog.
        Account account = accountAdapter.getItem(which);
        ezvcard.VCard contactEntry = contact;
        ContactVCardEventData vcardEventData = vcard;
        Context context = this.context;

        ContactOperations contactSaver = new ContactOperations(context, account.name, account.type);

        try {
            // When the attachment file exists, it is added to the card as a JPEG photo property
            // before the insert, so the saved contact carries it.
            File vcardFile = new File(vcardEventData.getResolvedPath());
            if (vcardFile.exists()) {
                Photo contactFile = new Photo(vcardFile, ImageType.JPEG);
                contactEntry.addProperty(contactFile);
            }

            contactSaver.insertContact(contactEntry);
            Toast.makeText(context, R.string.save_contact_success, Toast.LENGTH_SHORT).show();
        } catch (RemoteException | OperationApplicationException | IOException remoteException) {
            AppLogger.log.logException(remoteException);
            Toast.makeText(context, "Contact could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

}
