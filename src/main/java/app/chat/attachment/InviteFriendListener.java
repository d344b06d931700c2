/*
 * Click handler for the invite button that ContactVCardEntry.bindView sets on unnamed cards. It
 * starts LordaLorActivity from the stored context.
 */
package app.chat.attachment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.features.lordalor.LordaLorActivity;

public class InviteFriendListener implements View.OnClickListener {
    public final ContactVCardEntry entry;
    public final Context context;
    public final ContactVCardEventData vcard;

    public InviteFriendListener(final ContactVCardEntry entry, final Context context, final ContactVCardEventData vcard) {
        this.entry = entry;
        this.context = context;
        this.vcard = vcard;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras, so the activity opens without this card's data.
        Intent i = new Intent(context, LordaLorActivity.class);
        entry.getPhoneNumber(vcard.getVCard());
        context.startActivity(i);
    }

}
