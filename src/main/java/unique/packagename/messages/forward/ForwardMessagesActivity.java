/*
 * Forwards a parcelled list of events to the targets picked in the parent picker screen. shareTo
 * runs a background thread that builds one copy of every message for every target. When a target's
 * type calls for it, the copy switches between one-to-one and group-chat event classes, and
 * resetError is then called on each copy. The activity finishes at once without waiting for that
 * thread. onCreate loads the list from the intent and closes the screen when the extra is missing.
 */
package unique.packagename.messages.forward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.events.ui.ForwardPickerActivity;
import app.device.CommonUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import java.util.ArrayList;
import java.util.Collection;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.MessageEventData;

public class ForwardMessagesActivity extends ForwardPickerActivity {

    /**
     * Filled in onCreate from the intent and read later by the forwarding thread.
     */
    public ArrayList<EventData> messages;

    public static Intent createIntent(Context context, ArrayList<EventData> messages) {
        Intent intent = new Intent(context, ForwardMessagesActivity.class);
        intent.putParcelableArrayListExtra("messages_to_forward", messages);
        return intent;
    }

    @Override
    public void shareTo(final Collection<ForwardTarget> targets) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (ForwardTarget target : targets) {
                    for (EventData data : messages) {

                        SipFormattedUri sipFormattedUri = target.uri;
                        EventData cloned;
                        // A MessageEventData sent to a type 4 target becomes a group-chat event
                        // built from URI and text. A GroupChatEventData sent to a type 3 target
                        // becomes a message event with the looked-up contact. Every other pair
                        // goes through cloneWith using the target's user, display name and type.
                        if (data instanceof MessageEventData && target.type == 4) {
                            cloned = GroupChatEventData.fromSipUri(
                                    sipFormattedUri,
                                    data.getText());
                        } else if (data instanceof GroupChatEventData && target.type == 3) {
                            Contact contact = CommonUtils.contactLookup.getContactByUri(sipFormattedUri);
                            cloned = MessageEventData.create(
                                    sipFormattedUri,
                                    data.getText(),
                                    contact);
                        } else {
                            cloned = data.cloneWith(sipFormattedUri.getUser(), sipFormattedUri.displayName, target.type);
                        }

                        Contact contact = CommonUtils.contactLookup.getContactByUri(sipFormattedUri);
                        // The copy's state is set to -2 only when the target resolves to a contact
                        // whose first visible phone is verified. This happens before resetError
                        // runs.
                        if (contact != null &&
                                contact.getFirstVisiblePhone() != null && contact.getFirstVisiblePhone().verified) {
                            cloned.state = -2;
                        }
                        cloned.resetError(ForwardMessagesActivity.this);
                    }
                }
            }
        }).start();

        // Called right after the thread starts, so the screen closes while forwarding is still
        // running.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messages = getIntent().getParcelableArrayListExtra("messages_to_forward");
        if (messages == null) {
            Toast.makeText(this, "Missing messages to forward", Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
