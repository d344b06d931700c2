/*
 * Drives a one-to-one chat screen for a single number, in either a free or a paid mode chosen by
 * sipUri.paid. In paid mode the screen shows the SMS cost, blocks attachments and typing notices,
 * and starts a rate lookup on resume that reports back through onRate. Loader ids 0 to 4 share one
 * callback pair: 0 loads the full history and then marks incoming messages read, 3 and 4 find the
 * next or previous search match, and those restart loader 2 to jump to the match.
 * isHistorySyncNeeded can overwrite entryType, which getContentType then returns.
 */
package app.events.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.contacts.ui.ContactsDao;
import app.contacts.invite.ContactIntentBuilder;
import app.threads.ThreadsContract;
import app.chat.attachment.EventEntry;
import app.events.factory.EventFactories;
import o.a.sip.PhoneNumbers;
import app.core2.AppServices;
import app.balance.CurrencyFormatter;
import app.policy.PolicyStore;
import app.rates.RateService;
import app.account2.SettingsManagerImpl;
import sip.service.SipServiceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.device.CommonUtils;
import app.logging.AppLogger;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.policies.Policy;

public class MessagesFragment extends BaseMessagesFragment
        implements RateService.RateListener {

    /**
     * Set in onCreateView from the arguments, then the activity intent, then a lookup by number;
     * stays null when no contact matches.
     */
    public Contact contact;

    /**
     * Only assigned in setupViews when the chat is paid; onRate writes to it, and the rate
     * listener is only registered for paid chats.
     */
    public TextView smsCostView;

    /**
     * Taken from the app services in onResume for paid chats and kept after onPause, which only
     * unregisters the listener.
     */
    public RateService costTracker;

    /**
     * Holds the builder of the last add-contact request so onActivityResult can hand it the
     * result.
     */
    public ContactIntentBuilder intentLauncher;

    /**
     * Starts at 3 and is replaced by the stored thread type when isHistorySyncNeeded finds a
     * thread row.
     */
    public int entryType = 3;

    public static final String[] TIMESTAMP_PROJECTION = new String[]{"timestamp"};
    /**
     * Two counts used by loaders 1 and 2: matching events and distinct date values; onLoadFinished
     * adds them to get a list position.
     */
    public static final String[] COUNT_PROJECTION = new String[]{"count(events._id)", "count(DISTINCT date)"};

    @Override
    public Uri getBackgroundUri() {
        // The background comes from the policy stored for this chat's formatted number.
        Policy policy = new PolicyStore().getPolicy(sipUri.getFormattedUri().getNumber(), 0);
        return policy.parseUri(policy.backgroundImage);
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    @Override
    public IEntryTypeProvider getEntryTypeProvider() {
        return new ThreadEntryTypes();
    }

    @Override
    public int getContentType() {
        return entryType;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        // Paid chats get a darker bottom bar and show the SMS cost line, which onRate fills in
        // later.
        if (sipUri.paid) {
            bottomBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.vippie_dark_gray));
            smsCostView = view.findViewById(R.id.sms_cost);
            smsCostView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public EventData createAudioEvent(String path, int duration) {

        EventData ed = AudioAttachmentEventData.create(sipUri.getFormattedUri(), path);

        // Known contacts give the thread their own data; otherwise the thread is named after the
        // event's display name.
        if (null != contact) {
            ed.thread = ThreadData.createFromContact(ed, contact);
        } else {
            ed.thread = new ThreadData(ed, ed.displayName);
        }

        return ed;

    }

    @Override
    public void onEmptyClick() {
        // Paid chats cannot take attachments, so a toast naming the app replaces the attachment
        // menu.
        if (sipUri.paid) {
            String message = String.format(getString(R.string.message_not_vippie),
                    getString(org.webrtc.R.string.app_name));
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else {
            hideKeyboard();
            toggleAttachmentMenu();
        }
    }

    @Override
    public void sendText(String text) {
        if (sipUri.paid) {
            sipUri.paid = true;
        }
        EventData ed = MessageEventData.create(sipUri.getFormattedUri(), text, contact);
        ed.replay = replyEvent;

        // When the contact's first visible phone is a broadcast target, the event gets state -2
        // before it is handled.
        if (null != contact && null != contact.getFirstVisiblePhone()) {
            if (contact.getFirstVisiblePhone().broadcast) {
                ed.data.put("state", Integer.toString(-2));
            }
        }

        // The reply link is already copied into the event, so it is cleared here so the next
        // message is not sent as a reply too.
        ed.resetError(getActivity());
        clearReplyEvent();
    }

    @Override
    public void onInputFocusChanged(final boolean isFocused) {
        // Typing notices are only sent in free chats.
        if (sipUri.paid) {
            return;
        }

        // send request to remote part to notify if it started or stopped typing
        CommonUtils.getSessionManager().execute(new Runnable() {
            @Override
            public void run() {

                if (isFocused) {
                    SipServiceManager.placeCall(
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start</typing_state></info>"
                                    + "\r\n", sipUri, "info/typing+xml",
                            null);
                } else {

                    SipServiceManager.placeCall(
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>stop</typing_state></info>"
                                    + "\r\n", sipUri, "info/typing+xml",
                            null);
                }
            }
        });
    }

    /**
     * Passes true, which the options menu uses for a video call.
     */
    @Override
    public void startCall() {
        // start call to current contact
        CallActivity.startCall(getActivity(), sipUri.getAddress(), contact, true);
    }

    /**
     * true starts a video call and false an audio call, matching the two call menu items.
     */
    public void startCall(boolean option) {
        CallActivity.startCall(getActivity(), sipUri.getAddress(), contact, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only set once the add-contact item has run, so earlier results are not forwarded.
        if (null != intentLauncher) {
            intentLauncher.handleActivityResult(this, requestCode, resultCode, data);
        }

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every query is limited to this number and the paid flag, so free and paid histories with
        // the same number stay apart; results are sorted by timestamp ascending.
        switch (id) {

            case 0:
                // loading whole chat history:
                return new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION,
                        "number=? AND pay=?",

                        new String[]{sipUri.normalizedNumber, String.valueOf(sipUri.paid ? 1 : 0)},
                        "timestamp");
            // Counts the rows up to the target timestamp so onLoadFinished can turn it into a list
            // position; a missing extra gives -1.
            case 1:
                //loading flow to jump to term
                long timestamp1 = args.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);

                return new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI,
                        COUNT_PROJECTION,
                        "timestamp<= ? AND number=? AND pay=?",

                        new String[]{String.valueOf(timestamp1), sipUri.normalizedNumber, String.valueOf(sipUri.paid ? 1 : 0)},
                        "timestamp");
            // Same query as loader 1; onLoadFinished jumps there at once instead of scrolling
            // smoothly.
            case 2:
                long timestamp3 = args.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);

                return new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI,
                        COUNT_PROJECTION,
                        "timestamp<= ? AND number=? AND pay=?",

                        new String[]{String.valueOf(timestamp3), sipUri.normalizedNumber, String.valueOf(sipUri.paid ? 1 : 0)},
                        "timestamp");
            // Finds matches after the current search timestamp; each subtype is matched against
            // its own text column, all with the same %filter% pattern; a missing timestamp gives
            // -1, so every row is considered.
            case 3:
                long timestamp = args.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
                String filter = args.getString("EXTRA_SEARCH_TEXT");

                return new CursorLoader(getActivity(),
                        EventsContract.FreeChatEvents.CONTENT_URI,
                        TIMESTAMP_PROJECTION,
                        "timestamp> ? AND number=? AND pay=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR (data1 like ? AND subtype==7 ) OR (data5 like ? AND subtype==2 ) OR (data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))",

                        new String[]{
                                String.valueOf(timestamp),
                                sipUri.normalizedNumber,
                                String.valueOf(sipUri.paid ? 1 : 0),
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%"},
                        "timestamp");
            // Mirror of loader 3 for matches before the search timestamp; onLoadFinished takes the
            // last row, the nearest earlier match.
            case 4:
                long timestamp2 = args.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
                String filter2 = args.getString("EXTRA_SEARCH_TEXT");

                return new CursorLoader(getActivity(),
                        EventsContract.FreeChatEvents.CONTENT_URI,
                        TIMESTAMP_PROJECTION,
                        "timestamp< ? AND number=? AND pay=? AND ((data1 like ? AND subtype==0 ) OR (data5 like ? AND subtype==6 ) OR (data1 like ? AND subtype==7 ) OR (data5 like ? AND subtype==2 ) OR (data5 like ? AND subtype==3 ) OR (data2 like ? AND subtype==5 ))",

                        new String[]{
                                String.valueOf(timestamp2),
                                sipUri.normalizedNumber,
                                String.valueOf(sipUri.paid ? 1 : 0),
                                "%" + filter2 + "%",
                                "%" + filter2 + "%",
                                "%" + filter2 + "%",
                                "%" + filter2 + "%",
                                "%" + filter2 + "%",
                                "%" + filter2 + "%"},
                        "timestamp");
            default:
                return null;

        }

    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            // Once the history is handed to the base class, unread incoming messages for this
            // number are marked read; this query and update do not filter on the paid flag.
            case 0:
                super.onLoadFinished(loader, cursor);
                ContentResolver contentResolver = getActivity().getContentResolver();

                Cursor cs = contentResolver.query(EventsContract.FreeChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION,
                        "number=? AND direction=1 AND new=1",
                        new String[]{sipUri.normalizedNumber}, null);
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        AppLogger.log.info("markMessageAsRead count:" + cs.getCount());

                        // The cursor is closed on both branches before the update runs.
                        cs.close();

                        ContentValues values = new ContentValues();

                        // state is set to 1 only when read receipts are on; otherwise only the
                        // unread flag is cleared and the row is marked dirty.
                        if (SettingsManagerImpl.getInstance().isReadReceiptsEnabled()) {
                            values.put("new", 0);
                            values.put("state", 1);
                            values.put("dirty", 1);
                        } else {
                            values.put("new", 0);
                            values.put("dirty", 1);
                        }


                        getActivity().getContentResolver().update(EventsContract.FreeChatEvents.CONTENT_URI, values,
                                "number=? AND direction=1 AND new=1", new String[]{sipUri.normalizedNumber});
                    } else {
                        cs.close();
                    }
                }


                break;
            case 1:
                if (cursor.moveToFirst()) {
                    // Position is events plus distinct dates minus one; for example 10 events over
                    // 3 dates gives position 12.
                    getListView().smoothScrollToPosition(cursor.getInt(0) + cursor.getInt(1) - 1);
                }
                // These loaders give one-off results, so they are stopped so later data changes
                // don't scroll the list again.
                loader.stopLoading();
                break;
            case 2:
                if (cursor.moveToFirst()) {
                    getListView().setSelection(cursor.getInt(0) + cursor.getInt(1) - 1);
                }
                loader.stopLoading();
                break;
            case 3:
                if (cursor.moveToFirst()) {
                    // Rows are in ascending order, so the first row is the nearest later match; it
                    // becomes the new search start and loader 2 jumps to it.
                    searchTimestamp = cursor.getLong(0);
                    Bundle bundle = new Bundle();
                    bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", searchTimestamp);
                    getLoaderManager().restartLoader(2, bundle, this);
                } else {
                    // No further match in this direction.
                    Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
                }
                loader.stopLoading();
                break;
            case 4:
                // The last row of the ascending list is the nearest earlier match.
                if (cursor.moveToLast()) {
                    searchTimestamp = cursor.getLong(0);
                    Bundle bundle = new Bundle();
                    bundle.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", searchTimestamp);
                    getLoaderManager().restartLoader(2, bundle, this);
                } else {
                    Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
                }
                loader.stopLoading();
                break;
        }
    }


    @Override
    public void onRate(RateService.RateInfo info, String number) {
        // Only reached for paid chats, the only case where smsCostView is set and the listener is
        // registered.
        smsCostView.setText(getString(
                R.string.messages_sms_cost, CurrencyFormatter.withSymbol(info.smsRate)) // how to parametrize here?
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_messages_video_call:
                startCall(true);
                break;
            case R.id.action_messages_audio_call:
                startCall(false);
                break;
            case R.id.action_messages_add:
                // Request code 11 goes with the builder kept in intentLauncher, which handles the
                // result in onActivityResult.
                ContactIntentBuilder builder = new ContactIntentBuilder(null);
                builder.phone = sipUri.getNumber();
                builder.name = null;
                startActivityForResult(builder.createInsertIntent(), 11);
                intentLauncher = builder;
                break;
            case R.id.action_messages_delete:
                // Deletes without removing rows: every event for this number and paid flag gets
                // deleted=1 and sync=1.
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("sync", 1);
                int pay = sipUri.paid ? 1 : 0;

                Activity activity = getActivity();
                // Throws if the fragment is no longer attached, rather than updating through a
                // null activity.
                Objects.requireNonNull(activity);
                activity.getContentResolver().update(EventsContract.FreeChatEvents.CONTENT_URI, values,
                        "number=? AND pay =?", new String[]{sipUri.normalizedNumber, String.valueOf(pay)});
                break;
            case R.id.action_messages_edit:
                // This item is only in the menu when a contact exists, so contact.id is reached
                // with a contact present.
                Contact contact = getContact();
                Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                intent.putExtra("EXTRA_CONTACT_ID", contact.id);
                startActivity(intent);
                break;
            case R.id.action_messages_attachment:
                onEmptyClick();
                break;
            case R.id.action_messages_search:

                dismissExtraFragment();

                ((AppCompatActivity) getActivity()).startSupportActionMode(searchActionCallback);
                break;

        }
        // Handled items also fall through to the base class, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.messages, menu);
        boolean mod = true;
        // Missing either contacts permission removes both the add and edit items.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)) {
            menu.removeItem(menu.findItem(R.id.action_messages_add).getItemId());
            menu.removeItem(menu.findItem(R.id.action_messages_edit).getItemId());
            mod = false;
        }

        // With the permissions granted exactly one of add and edit stays: add for an unknown
        // number, edit for a known contact.
        if (mod) {
            if (contact == null) {
                menu.removeItem(menu.findItem(R.id.action_messages_edit).getItemId());
            } else {
                menu.removeItem(menu.findItem(R.id.action_messages_add).getItemId());
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = super.onCreateView(inflater, container, savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (getArguments() != null) {
            // Fragment arguments take precedence over the activity's intent extras.
            contact = getArguments().getParcelable("EXTRA_CONTACT");
        } else {
            contact = intent.getParcelableExtra("EXTRA_CONTACT");
        }

        // if no contact was found, check if a contact exists based on the
        // SipUri
        if (contact == null) {
            ContactsDao dao = CommonUtils.contactLookup;

            String number;
            // Valid numbers in paid chats are turned into E.164 before lookup, using the number's
            // own country code or else the account's country code.
            if (sipUri.paid && PhoneNumbers.isValidNumber(sipUri.getNumber())) {
                String cc2Code = PhoneNumbers.getCountryCode(sipUri.getNumber());
                if (!TextUtils.isEmpty(cc2Code)) {
                    number = PhoneNumbers.toE164(sipUri.getNumber(), cc2Code);
                } else {
                    number = PhoneNumbers.toE164(sipUri.getNumber(), SettingsManagerImpl.getInstance().getCountryCode());
                }

            } else {
                number = sipUri.getNumber();
            }
            // CommonUtils.contactLookup must be a ContactsDao, or this cast throws.
            contact = dao.findContact(number, false);
        }

        handleShareIntent(getActivity().getIntent());

        // if an attachment should be directly appended, do so
        Intent messages = getActivity().getIntent();
        if (messages != null && messages.getBooleanExtra("EXTRA_ATTACHMENT", false)) {
            // Posted to the layout so the attachment step runs after the view is laid out.
            messagesLayout.post(new DeferredRefreshTask(this));
        }

        // find out if text should be appended to message
        messages = getActivity().getIntent();
        if (messages != null) {
            String text = messages.getStringExtra("EXTRA_TEXT");
            if (!TextUtils.isEmpty(text)) {
                // Text passed in the intent prefills the input without sending it.
                messageInput.setText(text);
            }
        }
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sipUri.paid) {
            SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
            // Listener registration happens before the rate check so the reply reaches onRate; the
            // number is sent as "int" plus its display form.
            costTracker = ((AppServices) AppServices.getInstance()).balanceStore;

            if (null != costTracker) {
                costTracker.addListener(MessagesFragment.this);
                costTracker.checkRate(getActivity(), settings.getUserName(),
                        settings.getPassword(),
                        new StringBuilder("int").append(
                                PhoneNumbers.formatForDisplay(sipUri.rawNumber))
                                .toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // costTracker is only set for paid chats, so this null check covers free chats.
        if (null != costTracker) {
            costTracker.removeListener(this);
        }
    }

    @Override
    public int getSendToType(){
       // Same value as the default entryType.
       return 3;
    }

    @Override
    public boolean isHistorySyncNeeded() {
        if (getActivity() != null) {

            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "PastSynchronizationPreference",
                    Context.MODE_PRIVATE);

            // Sync is on unless the preference is explicitly set to false.
            boolean isSynchronizationEnabled = prefs.getBoolean("EnableToSync", true);

            if (isSynchronizationEnabled) {

                ContentResolver contentResolver = getContext().getContentResolver();
                // Thread type 1 is looked up for paid chats and 3 for free ones.
                Cursor cursor = contentResolver.query(
                        ThreadsContract.CONTENT_URI,
                        ThreadsContract.PROJECTION,
                        "th_number=? AND th_type=?" ,
                        new String[]{
                           sipUri.getNumber(),
                           sipUri.paid?"1":"3"

                        },
                        null
                );

                if (null != cursor) {
                    cursor.moveToFirst();
                    if (cursor.getCount() != 0) {
                        // The first thread row sets entryType, changing what getContentType
                        // returns, and sync is needed while that thread's sync is not finished.
                        ThreadData threadData = new ThreadData(cursor, 0);
                        cursor.close();
                        entryType = threadData.type;
                        return !threadData.isSyncFinished;
                    }
                    cursor.close();
                }
            }
        }
        // No activity, sync turned off, no cursor or no thread row all mean no sync.
        return false;
    }

    @Override
    public boolean isBroadcast() {
        // Same broadcast test as sendText uses to tag outgoing messages.
        return  null != contact && null != contact.getFirstVisiblePhone() && contact.getFirstVisiblePhone().broadcast;
    }

    @Override
    public int getLayoutId() {
        return R.layout.messages;
    }

    /**
     * Builds the entry types once, in the iteration order of the contact factories; the
     * insertion-ordered map keeps ENTRY_TYPE_IDS indices matching that order.
     */
    public static class ThreadEntryTypes implements IEntryTypeProvider {

        public static final LinkedHashMap<Integer, EventEntry> ENTRY_TYPES = new LinkedHashMap<>();
        public static final List<Integer> ENTRY_TYPE_IDS;

        static {
            for (Map.Entry<Integer, IEventFactory> entry : EventFactories.contactFactories.entrySet()) {
                ENTRY_TYPES.put(entry.getKey(), entry.getValue().getEntry());
            }
            ENTRY_TYPE_IDS = new ArrayList<>(ENTRY_TYPES.keySet());
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return ENTRY_TYPES.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.IN_THREAD;
        }

        @Override
        public int getEntryIndex(Integer position, Integer entryType, Cursor cursor) {
            // Each entry type has two view types, chosen by the 0 or 1 expected in cursor column
            // 12; for ids [A, B, C] and type B this is 2 or 3, and an unknown type gives -2 plus
            // that column.
            return ENTRY_TYPE_IDS.indexOf(entryType) * 2 + cursor.getInt(12);
        }

        @Override
        public EventEntry getEntry(Integer position, Integer entryType) {
            // position is not used; the type alone selects the entry.
            return ENTRY_TYPES.get(entryType);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types per entry type, the range getEntryIndex stays in when column 12 is 0
            // or 1.
            return ENTRY_TYPES.size() * 2;
        }
    }
}
