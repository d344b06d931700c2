/*
 * Builds a contact-insert intent whose phone is the event's info.displayName and whose name is the
 * thread's name when a thread exists. It starts the intent with request code 11, stores the
 * builder as the host's result handler, then finishes the host activity.
 */
package app.calllog;

import android.view.View;

import app.contacts.invite.ContactIntentBuilder;

// Starts the contact intent built from this event's data and closes the activity.
public class ForwardClickListener implements View.OnClickListener {
    public final CallLogInfoFragment host;

    public ForwardClickListener(CallLogInfoFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View v) {
        ContactIntentBuilder builder = new ContactIntentBuilder(null);
        builder.phone = host.info.displayName;
        if(host.info.thread != null) {
            builder.name = host.info.thread.name;
        }
        host.startActivityForResult(builder.createInsertIntent(), 11);
        host.activityResultHandler = builder;
        host.getActivity().finish();
    }
}
