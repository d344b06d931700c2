/*
 * Opens a message conversation with the person on a contact card when its action button is tapped.
 * onClick builds a SipUri from the card's contact name and its first non-empty phone number, which
 * getPhoneNumber finds. It then starts the intent returned by
 * MessagesFragmentActivity.createIntent.
 */
package app.chat.attachment;

import android.content.Context;
import android.view.View;

import com.jalvatra.sip.SipUri;

import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.messages.MessagesFragmentActivity;

public class SendContactListener implements View.OnClickListener {
    public final ContactVCardEventData vcard;
    public final ContactVCardEntry entry;
    public final Context context;

    public SendContactListener(final ContactVCardEntry entry, final ContactVCardEventData vcard, final Context context) {
        this.entry = entry;
        this.vcard = vcard;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ContactVCardEntry vcardEntry = entry;
        String contactName = vcard.getContactName();
        ezvcard.VCard contactEntry = vcard.getVCard();
        Context context = this.context;
        // phone is null when the card has no non-empty number, and SipUri then receives null in
        // that position.
        String phone = vcardEntry.getPhoneNumber(contactEntry);

        context.startActivity(
            MessagesFragmentActivity.createIntent(context, new SipUri(contactName, null, phone, null), null)
        ); // Iniciar a partir do contato
    }

}
