/*
 * On tap, opens the contact list in the tell-a-friend phone pick mode with filter 1 and request
 * code 1. The chosen number comes back through the activity's onActivityResult under request code
 * 1.
 */
package app.lordalor.actions;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.lordalor.LordaLorActivity;

public class PickPhoneClickListener implements View.OnClickListener
{
    public final LordaLorActivity activity;

    public PickPhoneClickListener(LordaLorActivity lordaLorActivity)
    {
        activity = lordaLorActivity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(activity.context, ContactsFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("filter", 1);
        ContactMode.PICK_PHONE_NUMBER_FOR_TELL.setupStartIntent(intent);
        activity.startActivityForResult(intent, 1);
    }
}
