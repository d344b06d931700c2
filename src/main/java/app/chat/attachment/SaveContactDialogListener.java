/*
 * On each click the accounts are read fresh from AccountManager and listed in a dialog through the
 * entry's AccountAdapter. The chosen row goes to SaveContactListener along with the vCard taken
 * from the event data.
 */
package app.chat.attachment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import unique.packagename.events.data.ContactVCardEventData;

/**
 * Save button of a shared contact card: asks which account the contact goes into, and
 * SaveContactListener saves it there.
 */
public class SaveContactDialogListener implements View.OnClickListener {
    public final ContactVCardEntry entry;
    public final Context context;
    public final ContactVCardEventData vcard;

    public SaveContactDialogListener(ContactVCardEntry entry, Context context, ContactVCardEventData vcard) {
        this.entry = entry;
        this.context = context;
        this.vcard = vcard;
    }

    @Override
    public void onClick(View v) {
        // Accounts of every type are listed; with no accounts at all, the dialog opens with an
        // empty list.
        Account[] accounts = AccountManager.get(context).getAccounts();
        // AccountAdapter is an inner class of ContactVCardEntry, so it has to be created through
        // the entry instance.
        ContactVCardEntry.AccountAdapter adapter =
                entry.new AccountAdapter(context, R.layout.select_dialog_account_choice, accounts);
        new AlertDialog.Builder(context)
                .setTitle(R.string.save_contact)
                .setAdapter(adapter, new SaveContactListener(entry, adapter, vcard.getVCard(), vcard, context))
                .show();
    }
}
