/*
 * Opens a one-to-one conversation screen for a SIP address. onCreate takes the address and contact
 * from a content-provider row, then a parcelable extra, then a JSON string extra, in that order.
 * It then fills the toolbar header, and getFragment hands the same values to a MessagesFragment.
 * Between onResume and onPause the activity sits in the messages manager's listener collection, so
 * onUri can switch the typing indicator from typing_state markup. PresenceReceiver turns presence
 * broadcasts into text and routes it through MessageHandler to the header; the receiver is
 * registered in onResume and unregistered in onDestroy.
 */
package unique.packagename.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.base.TitleProvider;
import app.events.ui.MessagesFragment;
import app.contacts.ui.ContactsDao;
import app.contacts.sync.ContactOperations;
import app.task.WebPresenceManager;
import o.a.sip.SipUriListener;
import app.device.CommonUtils;
import app.sip.registration.SipObserver;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;

import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.SipManager;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.ActionBarView;
import unique.packagename.widget.ConversationActionBarView;

public class MessagesFragmentActivity extends BaseFragmentActivity implements SipUriListener {

    public static final int NO_FLAGS = 0;
    /**
     * Resolved in onCreate and may stay null; the header click and title then fall back to the
     * address alone.
     */
    public Contact contact;
    public ConversationActionBarView actionBarView;
    /**
     * Optional draft text from EXTRA_TEXT, passed unchanged into the fragment's arguments.
     */
    public String text;
    /**
     * Required. onCreate finishes the activity when no source yields an address, so later
     * lifecycle methods dereference it without checks.
     */
    public SipUri sipUri;
    public PresenceReceiver presenceReceiver;
    public MessageHandler handler = new MessageHandler();

    /**
     * Delegates with null text, so the resulting intent carries no EXTRA_TEXT.
     */
    public static Intent createIntent(Context context, SipUri sipUri, Contact contact) {
        return createIntentWithText(context, sipUri, contact, null);
    }

    public static Intent createIntentWithText(Context context, SipUri sipUri, Contact contact, String text) {
        Intent intent = new Intent(context, MessagesFragmentActivity.class);
        // NEW_TASK allows a non-activity context such as a service to start the screen. CLEAR_TOP
        // removes activities stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_URI", sipUri);
        intent.putExtra("EXTRA_CONTACT", contact);
        // Null or empty text leaves the extra out, and onCreate then reads null for it.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("EXTRA_TEXT", text);
        }
        return intent;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.conversation_frame);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBarView = (ConversationActionBarView) findViewById(R.id.toolbar_header_view);
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesFragmentActivity activity = MessagesFragmentActivity.this;

                // The contact is read at click time, so a contact resolved after the listener was
                // set is still used; with no contact the tap does nothing.
                Contact contact = activity.contact;
                if (contact != null) {
                    activity.startActivity(ContactInfoActivity.createIntent(activity, contact));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A MIME type on the intent means its data URI points at a content-provider row, which
        // takes priority over the extras.
        if (!TextUtils.isEmpty(getIntent().getType())) {
            String type = getIntent().getType();
            boolean isKnownType = true;
            boolean isMessageIn = false;
            switch (type) {
                case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message":
                    isMessageIn = false;
                    break;
                case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message.out":
                    isMessageIn = true;
                    break;
                default:
                    // only message rows are read from the intent data
                    isKnownType = false;
                    break;
            }

            // Only the first row is read. Column 0 holds the contact id, and columns 1, 2, 4 and 5
            // build the Phone that serves as the SIP address.
            if (isKnownType) {
                Cursor cursor = getContentResolver().query(
                        getIntent().getData(),
                        ContactOperations.DATA_COLUMNS,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contact = CommonUtils.contactLookup.getContactById(cursor.getLong(0));
                        sipUri = new Phone(
                                cursor.getString(2),
                                cursor.getString(1),
                                cursor.getInt(4),
                                cursor.getString(5),
                                isMessageIn);
                    }
                    // The cursor is closed whether or not it had a row.
                    cursor.close();
                }
            }
        }

        // Fallback when no row was read: a parcelled SipUri extra.
        if (sipUri == null) {
            sipUri = getIntent().getParcelableExtra("EXTRA_URI");
        }

        if (sipUri == null) {
            String uriJson = getIntent().getStringExtra("EXTRA_URI_STRING");
            if(!TextUtils.isEmpty(uriJson)){
                // Last fallback is a JSON string. A null parse result leaves sipUri null, and the
                // branch below then closes the screen.
                sipUri = (SipUri) MyFirebaseMessagingService.MessagingUtils.fromJsonOrNull(uriJson, SipUri.class);
            }
        }

        // Everything below dereferences sipUri, so without an address the screen closes and
        // returns right after super.onCreate.
        if (sipUri == null) {
            // super.onCreate is still called before finish so the activity goes through a normal
            // lifecycle.
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Cannot open Messages without address", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Contact sources in order: provider row, parcelled extra, then a lookup by formatted URI.
        // The lookup is skipped when the shared contact lookup is not set.
        if (contact == null) {
            contact = getIntent().getParcelableExtra("EXTRA_CONTACT");
        }
        if (contact == null) {
            ContactsDao contactLookup = CommonUtils.contactLookup;
            if (contactLookup != null) {
                contact = contactLookup.getContactByUri(sipUri.getFormattedUri());
            }
        }


        if (text == null) {
            text = getIntent().getStringExtra("EXTRA_TEXT");
        }

        // All fields above are filled before super.onCreate, and actionBarView is only touched
        // after it.
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes instead of panning when it does
        // appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String displayName = sipUri.displayName;
        if (contact != null) {
            // With a contact, the header shows its photo and name. Without one, the address
            // display name feeds the avatar placeholder.
            AppImageLoader.getInstance().displayPhoto(contact.getAvatarUrl(), actionBarView.avatar, contact.name, 0);
            actionBarView.title.setText(contact.name);
        } else {
            AppImageLoader.getInstance().displayAvatar(null, actionBarView.avatar, displayName, false);
            // When the header's context is a BaseFragmentActivity, as this one is, the title comes
            // from getTitleText, which falls back to display name or user.
            if (actionBarView.getContext() instanceof BaseFragmentActivity) {
                actionBarView.title.setText(((BaseFragmentActivity) actionBarView.getContext()).getTitleText());
            }
        }

        handler = new MessageHandler();

        // The typing state is looked up by user. A non-empty entry means the peer was already
        // typing when the screen opened, so the indicator is shown at once.
        if (!TextUtils.isEmpty(((SipManager) SipManager.getInstance()).messagesManager.typingStates.get(sipUri.getUser()))) {
            actionBarView.showTypingIndicator();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same URI the receiver was built with in onResume; nothing happens
        // if it was never created.
        if (presenceReceiver != null) {
            SipObserver presenceManager = ((SipManager) SipManager.getInstance()).presenceManager;
            ((WebPresenceManager) presenceManager)
                    .unregisterPresenceReceiver(this, presenceReceiver.uri, presenceReceiver);
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        ((SipManager) SipManager.getInstance()).messagesManager.listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SipManager) SipManager.getInstance()).messagesManager.listeners.add(this);

        // Presence is skipped entirely for addresses with presence disabled. The null check keeps
        // repeated resumes from registering a second receiver; the contact id is passed, or -1
        // when there is no contact.
        if (!sipUri.presenceDisabled) {
            if (presenceReceiver == null) {
                SipFormattedUri uri = sipUri.getFormattedUri();
                presenceReceiver = new PresenceReceiver(uri);
                SipObserver presenceManager = ((SipManager) SipManager.getInstance()).presenceManager;
                ((WebPresenceManager) presenceManager)
                        .registerPresenceReceiver(this, uri, contact != null ? contact.id : -1, presenceReceiver);
            }
        }
    }

    @Override
    public String getTitleText() {
        return contact != null
                ? contact.name
                : TextUtils.isEmpty(sipUri.displayName) ? sipUri.getUser() : sipUri.displayName;
    }

    /**
     * Presence text goes through the handler, which was created on the main thread in onCreate, so
     * setPresenceText runs on that thread.
     */
    public final void postPresenceText(String presenceText) {
        Message msg = handler.obtainMessage(MessageHandler.MSG_SET_PRESENCE_INDICATOR, presenceText);
        handler.sendMessage(msg);
    }

    @Override
    public void onUri(SipUri uri, String message) {
        try {
            String startType = "<typing_state>";
            String endType = "</typing_state>";
            int startTypeIndex = message.indexOf(startType);
            String typingState = message.substring(startTypeIndex + startType.length(), message.indexOf(endType));

            if (uri.displayName != null) {
                SipUri mUri = sipUri.getFormattedUri();
                // The event applies to this conversation when either its display name or its user
                // matches the formatted form of this screen's address.
                if (uri.displayName.equals(mUri.displayName) || uri.getUser().equals(mUri.getUser())) {
                    // Only "start" shows the indicator. Any other value hides the typing count,
                    // shows the subtitle again and stops the animation.
                    if ("start".equals(typingState)) {
                        actionBarView.showTypingIndicator();
                    } else {
                        ActionBarView headerView = actionBarView;
                        headerView.typingCount.setVisibility(View.GONE);
                        headerView.subtitle.setVisibility(View.VISIBLE);
                        headerView.typingIndicator.stopAnimation();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MessagesFragmentAc", "", e);
        }
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new MessagesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_URI", sipUri);
        bundle.putParcelable("EXTRA_CONTACT", contact);
        bundle.putString("EXTRA_TEXT", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the URI it was registered for so onDestroy can unregister with the same key.
     */
    public class PresenceReceiver extends BroadcastReceiver {

        public SipUri uri;

        public PresenceReceiver(SipUri uri) {
            this.uri = uri;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as 0, and any status not listed below posts nothing, leaving
            // the last presence text in place.
            int status = intent.getIntExtra("onPresenceChangedStatusExtra", 0);
            switch (status) {
                case 3: {
                    // A positive timestamp becomes relative text in minute steps; for example, a
                    // timestamp 5 minutes old becomes "5 minutes ago". A missing or non-positive
                    // timestamp shows the offline string instead.
                    long timestamp = intent.getLongExtra("onPresenceChangedTimestampExtra", -1);
                    if (timestamp > 0) {
                        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(
                                timestamp,
                                Calendar.getInstance().getTimeInMillis(),
                                DateUtils.MINUTE_IN_MILLIS);
                        postPresenceText(relativeTime.toString());
                    } else {
                        postPresenceText(getString(R.string.presence_offline));
                    }
                    break;
                }
                case 2:
                    postPresenceText(getString(R.string.presence_online));
                    break;
                case 4:
                    postPresenceText(getString(R.string.presence_away));
                    break;
                case 5:
                    postPresenceText(getString(R.string.presence_busy));
                    break;
            }
        }
    }

    /**
     * Handles a single message type whose obj is the presence String to show in the header.
     */
    public class MessageHandler extends Handler {

        static final int MSG_SET_PRESENCE_INDICATOR = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_PRESENCE_INDICATOR:
                    String status = (String) msg.obj;
                    actionBarView.setPresenceText(status);
                    break;
            }
        }
    }

}
