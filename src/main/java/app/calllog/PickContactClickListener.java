/*
 * Opens the system contact picker with request code 10. Before the picker returns, it stores a
 * builder in host.activityResultHandler holding the event's displayName as phone and, when a
 * thread exists, the thread's name, so whatever handles request 10 can read them.
 */
package app.calllog;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import app.contacts.invite.ContactIntentBuilder;

// Lets the user pick an existing contact for this event's data.
public class PickContactClickListener implements View.OnClickListener {
    public final CallLogInfoFragment host;

    public PickContactClickListener(CallLogInfoFragment callLogInfoFragment) {
        this.host = callLogInfoFragment;
    }

    @Override
    public void onClick(View v) {
        ContactIntentBuilder builder = new ContactIntentBuilder(null);
        builder.phone = host.info.displayName;
        if(host.info.thread != null)
            builder.name = host.info.thread.name;
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        host.startActivityForResult(intent, 10);
        host.activityResultHandler = builder;
    }
}
