/*
 * Shows a ShareContactFragment for the contact named by the contact_id and contact_lookup_key
 * extras. Its share callback saves a vCard event addressed to the send_to extra. The event carries
 * the send_to_type extra as its type (3 when absent) and any replay_event_data read in onCreate.
 * Its state is -2 when the contact's first visible phone is a broadcast one. After saving, the
 * activity finishes with RESULT_OK.
 */
package unique.packagename.contacts.vcard;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import app.base.BaseFragmentActivity;
import app.contacts.vcard.ShareContactFragment;

import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;

public class CreateVcardFromContactActivity extends BaseFragmentActivity implements ShareContactFragment.OnShareListener {

    public static final int DEFAULT_SEND_TYPE = 0;

    public EventData replayEventData;

    @Override
    public Fragment getFragment() {
        Intent i = getIntent();

        // A missing id is passed to the fragment as -1.
        long contactId = i.getLongExtra("contact_id", -1);
        String contactLookupKey = i.getStringExtra("contact_lookup_key");

        Fragment fragment = new ShareContactFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("contact_id", contactId);
        arguments.putString("contact_lookup_key", contactLookupKey);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.replayEventData = getIntent().getParcelableExtra("replay_event_data");
    }

    @Override
    public void onShare(String jid) {
        Contact contact = getIntent().getParcelableExtra("contact");
        SipUri sendTo = getIntent().getParcelableExtra("send_to");
        int sendToType = getIntent().getIntExtra("send_to_type", 3);

        EventData eventData = ContactVCardEventData.create(sendTo, jid);
        eventData.type = sendToType;
        eventData.replay = this.replayEventData;
        if (contact != null && contact.getFirstVisiblePhone() != null && contact.getFirstVisiblePhone().broadcast) {
            eventData.state = -2;
        }
        // The event is saved with an empty error and a zero process timestamp, and the activity
        // closes right after saving.
        eventData.error = "";
        eventData.processTimestamp = 0;
        eventData.save(this, false);

        setResult(RESULT_OK);
        finish();
    }
}
