/*
 * Renders a chat row for a shared contact card. newView inflates the row and keeps its views in a
 * ContactVCardHolder, and bindView fills them for each cursor position. The avatar comes either
 * from the card's resolved path or from a contact lookup whose answer reaches
 * ContactLookupCallback. That callback drops answers meant for an earlier bind of the same
 * recycled holder. The two row buttons get click listeners built from this entry, the card data
 * and the context, so those listeners can call back into getPhoneNumber.
 */
package app.chat.attachment;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import app.contacts.ui.ContactsDao;
import app.contacts.ui.ContactCallback;
import app.events.ui.CursorContext;
import app.cache.store.Destroyable;
import unique.packagename.VippieApplication;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.widget.SendingProgressImageView;

public class ContactVCardEntry extends EventEntry {
    /**
     * Shows accounts by name in a choice dialog; SaveContactListener reads the chosen account back
     * from it by list position.
     */
    public class AccountAdapter extends ArrayAdapter<Account> {
        public LayoutInflater inflater;
        
        public AccountAdapter(Context inContext, int resource, Account[] objects) {
            super(inContext, resource, objects);

            inflater = LayoutInflater.from(inContext);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Account account = getItem(position);
            
            // A new row is inflated only when there is none to reuse, and the name is set on both
            // paths so a reused row never keeps the previous account's name.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_dialog_account_choice, null);
            }
            
            TextView textView = convertView.findViewById(R.id.choice_account_name);
            textView.setText(account.name);

            return convertView;
        }
    }
    
    public static class ContactVCardHolder extends ViewHolder {
        public ContactVCardHolder(Destroyable inListener) {
            super(inListener);
        }
        
        public TextView nameText;
        public ImageView avatar;

        /**
         * Contact from the latest accepted lookup; null when nothing matched or contacts could not
         * be read.
         */
        public Contact matchedContact;

        /**
         * Lookup callback of the latest bind, or null when that bind started no lookup.
         */
        public ContactLookupCallback pendingLookup;
        
        public TextView actionButton;
        public TextView saveButton;
    }
    
    public class ContactLookupCallback implements ContactCallback {
        public final ContactVCardHolder holder;
        
        public ContactLookupCallback(ContactVCardHolder inHolder) {
            holder = inHolder;
        }
        
        @Override
        public void onContactSelected(Contact contact) {
            // A recycled row can be rebound before an older asynchronous lookup answers. Comparing
            // against the holder's current callback drops that late answer, so it cannot overwrite
            // the avatar of the card now shown.
            if (holder.pendingLookup != this) {
                return;
            }
            holder.matchedContact = contact;

            // Show the found contact's photo, or a placeholder for the shown name
            if (holder.matchedContact != null) {
                holder.imageLoader.displayPhoto(holder.matchedContact.getAvatarUrl(), holder.avatar, holder.matchedContact.name, 0);
            } else {
                holder.imageLoader.displayPhoto(null, holder.avatar, String.valueOf(holder.nameText.getText()), 0);
            }
        }
    }
    
    /**
     * Read once when the class loads, so VippieApplication.appContext must already be set before
     * ContactVCardEntry is first used.
     */
    public static final String accountPhoneLabel = VippieApplication.appContext.getString(R.string.account_phone);

    /**
     * Callback made by the most recent bindView call on this entry; the stale check compares
     * against each holder's own pendingLookup, not this field.
     */
    public ContactLookupCallback lookupCallback;


    @Override
    public void bindView(View inView, Context context, Cursor cursor, CursorContext cursorContext, Destroyable listener) {
        super.bindView(inView, context, cursor, cursorContext, listener);

        ContactVCardHolder holder = (ContactVCardHolder) inView.getTag();
        ContactVCardEventData vcard = (ContactVCardEventData) holder.event;
        // The card's data2 value is both the highlighted name line and the label for the
        // placeholder avatar.
        setHighlightedText(holder.nameText, vcard.getDataValue("data2"), cursorContext);

        String name = vcard.getContactName();
        if (TextUtils.isEmpty(name)) {
            // With pendingLookup set to null, a lookup still running for this recycled holder
            // discards its answer, because no callback equals null.
            holder.pendingLookup = null;
            holder.imageLoader.displayPhoto(vcard.getResolvedPath(), holder.avatar, vcard.getDataValue("data2"), 0);
        } else {
            // A new callback on every bind gives that bind its own identity for the stale check.
            lookupCallback  = new ContactLookupCallback(holder);
            holder.pendingLookup = lookupCallback;
            if (!TextUtils.isEmpty(name)) {
                // Find a contact, from the cache when it is already known
                ContactsDao dao = app.device.CommonUtils.contactLookup;
                ContactLookupCallback callback = lookupCallback;
                // The lookup runs only when READ_CONTACTS is granted (0 means granted). Otherwise
                // the placeholder for the shown name is set.
                if (ContextCompat.checkSelfPermission(dao.context, "android.permission.READ_CONTACTS") == 0) {
                    dao.invalidateExpiredCache();
                    // A cache hit, keyed by the contact name string, calls back synchronously
                    // inside bindView. A miss starts a ContactLookupTask that reports to the same
                    // callback later, which is when the stale check matters.
                    if (dao.cache.byPhoneNumber.containsKey(name)) {
                        callback.onContactSelected(dao.cache.byPhoneNumber.get(name));
                    } else {
                        dao.new ContactLookupTask(false, callback, false).execute(new String[]{name});
                    }
                } else {
                    // Going through the callback keeps the stale check and also resets
                    // matchedContact to null for this holder.
                    callback.onContactSelected(null);
                }
            }
        }

        // The text and listener are replaced on every bind, so a reused row never keeps the
        // previous card's action. A named card gets a message action, and an unnamed one gets an
        // invite action.
        if (!TextUtils.isEmpty(vcard.getContactName())) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.push_notyfication_sms);
            holder.actionButton.setOnClickListener(new SendContactListener(this, vcard, context));
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.share_contact_action_invite);
            holder.actionButton.setOnClickListener(new InviteFriendListener(this, context, vcard));
        }

        holder.saveButton.setText(R.string.save_contact);
        holder.saveButton.setOnClickListener(new SaveContactDialogListener(this, context, vcard));
    }

    
    @Override
    public ViewHolder createViewHolder(Destroyable listener) {
        return new ContactVCardHolder(listener);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup group, Cursor cursor, IEntryTypeProvider.ViewMode mode, Destroyable listener) {
        View view = inflateRow(inflater, cursor,  R.layout.messages_contact_vcard, mode, listener);

        ContactVCardHolder holder = (ContactVCardHolder) view.getTag();
        holder.nameText = view.findViewById(R.id.name_contact_vCard);
        holder.avatar = view.findViewById(R.id.contact_avatar_image);
        TextView dateView = view.findViewById(R.id.date);
        SendingProgressImageView state = view.findViewById(R.id.state);
        holder.actionButton = view.findViewById(R.id.action_left);
        holder.saveButton = view.findViewById(R.id.action_right);
        holder.extraContainer = view.findViewById(R.id.tiny_component);

        return view;
    }
    
    /**
     * Returns the first non-empty text among the items of inNumber.getTelephoneNumbers(), or null if
     * there is none. The cast assumes getTelephoneNumbers() returns an ArrayList.
     */
    public final String getPhoneNumber(ezvcard.VCard inNumber) {
        // The raw double cast only changes the static type for the loop. For example, numbers with
        // texts "", then "123" return "123", and a card with no numbers returns null.
        for (ezvcard.property.Telephone number : (java.util.ArrayList<ezvcard.property.Telephone>) (java.util.ArrayList) inNumber.getTelephoneNumbers()) {
            if (!TextUtils.isEmpty(number.getText()))
                return number.getText();
        }
        return null;
    }
}
