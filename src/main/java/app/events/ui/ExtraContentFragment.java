/*
 * Runs the group chat message screen on top of BaseMessagesFragment, supplying group-specific
 * queries, menu actions, bottom bars and the view-type mapping. Five cursor loaders share one
 * callback pair; the loader id selects both the query in onCreateLoader and the handling in
 * onLoadFinished. Search takes two steps: loader 3 or 4 finds the timestamp of the next or
 * previous matching event, then loader 2 counts rows up to that timestamp and jumps the list
 * there. The group's own membership status, read from GroupChatThreadStore, decides the attachment
 * menu and the blocked bar.
 */
package app.events.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.Collection;

import app.account2.SettingsManagerImpl;
import app.chat.attachment.EventEntry;
import app.policy.PolicyStore;
import app.groupchat.info.GroupChatThreadStore;
import app.device.CommonUtils;
import app.logging.AppLogger;
import unique.packagename.calling.CallActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.GroupChatActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

public class ExtraContentFragment extends BaseMessagesFragment {
    /**
     * Counts events and distinct date values up to a timestamp; onLoadFinished uses their sum as a
     * list position.
     */
    public static final String[] COUNT_PROJECTION = new String[] {
        "count(events._id)", "count(DISTINCT date)"
    };

    /**
     * Only this column is read, at index 0, from the search results of loaders 3 and 4.
     */
    public static final String[] TIMESTAMP_PROJECTION = new String[] {"timestamp"};

    public LinearLayout messagesBottomBar;

    public LinearLayout blockedBottomBar;

    /**
     * Reads the user name from the settings singleton on each call; nothing here caches it.
     */
    public static String getOwnLogin() {
        return SettingsManagerImpl.getInstance().getUserName();
    }

    @Override
    public void setupViews(View contentView) {
        super.setupViews(contentView);

        blockedBottomBar = (LinearLayout) contentView.findViewById(R.id.messages_bottom_bar_blocked_container);
        messagesBottomBar = (LinearLayout) contentView.findViewById(R.id.messages_bottom_bar_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.groupchat_messages;
    }

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        // Loaders 1 and 2 read EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP from args, and loaders 3 and 4
        // read EXTRA_SEARCH_TIMESTAMP and EXTRA_SEARCH_TEXT. A missing timestamp becomes -1.
        // Loader 0 does not read args.
        switch (loaderId) {
            case 0: {
                // Initialize loader for iteration over all events
                return new CursorLoader(getActivity(),
                        EventsContract.GroupChatEvents.THREADS_URI,
                        EventsContract.ChatEvents.THREADS_PROJECTION,
                        "number=?",
                        new String[] {sipUri.getNumber()},
                        "timestamp");
            }

            // Loaders 1 and 2 run the same count query. They differ only in how onLoadFinished
            // moves the list: a smooth scroll for 1, an immediate selection for 2.
            case 1: {
                long eventTimestamp = args.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);
                return new CursorLoader(getActivity(),
                        EventsContract.GroupChatEvents.CONTENT_URI,
                        COUNT_PROJECTION,
                        "timestamp<= ? AND number=?",
                        new String[] { String.valueOf(eventTimestamp), sipUri.getNumber() },
                        "timestamp");
            }

            case 2: {
                long eventTimestamp = args.getLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1);
                return new CursorLoader(getActivity(),
                        EventsContract.GroupChatEvents.CONTENT_URI,
                        COUNT_PROJECTION,
                        "timestamp<= ? AND number=?",
                        new String[] { String.valueOf(eventTimestamp), sipUri.getNumber() },
                        "timestamp");
            }

            // Finds matches strictly after the timestamp. The searched column depends on subtype:
            // data1 for 0 and 7, data5 for 2, 3 and 6, data2 for 5. Each LIKE gets the text
            // wrapped in % so it matches anywhere in the value, and ascending order puts the
            // nearest later match first.
            case 3: {
                long eventTimestamp = args.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
                String searchMsg = args.getString("EXTRA_SEARCH_TEXT");
                return new CursorLoader(getActivity(),
                        EventsContract.GroupChatEvents.CONTENT_URI,
                        TIMESTAMP_PROJECTION,
                        "timestamp> ? AND number=? "
                            + "AND ((data1 like ? AND subtype==0 ) "
                            + "OR (data5 like ? AND subtype==6 ) "
                            + "OR (data1 like ? AND subtype==7 ) "
                            + "OR (data5 like ? AND subtype==2 ) "
                            + "OR (data5 like ? AND subtype==3 ) "
                            + "OR (data2 like ? AND subtype==5 ))",
                        new String[] { String.valueOf(eventTimestamp)
                                , sipUri.getNumber()
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"},
                        "timestamp");
            }

            // Same filter, but strictly before the timestamp. Rows are still sorted ascending, so
            // the nearest earlier match is the last row.
            case 4: {
                long eventTimestamp = args.getLong("EXTRA_SEARCH_TIMESTAMP", -1);
                String searchMsg = args.getString("EXTRA_SEARCH_TEXT");
                return new CursorLoader(getActivity(),
                        EventsContract.GroupChatEvents.CONTENT_URI,
                        TIMESTAMP_PROJECTION,
                        "timestamp< ? AND number=? "
                            + "AND ((data1 like ? AND subtype==0 ) "
                            + "OR (data5 like ? AND subtype==6 ) "
                            + "OR (data1 like ? AND subtype==7 ) "
                            + "OR (data5 like ? AND subtype==2 ) "
                            + "OR (data5 like ? AND subtype==3 ) "
                            + "OR (data2 like ? AND subtype==5 ))",
                        new String[] {String.valueOf(eventTimestamp)
                                , sipUri.getNumber()
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"
                                , "%" + searchMsg + "%"},
                        "timestamp");
            }
        }

        // Any other loader id produces no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0: {
                // The thread cursor goes to the base class first. The read-marking below then runs
                // each time loader 0 delivers.
                super.onLoadFinished(loader, data);

                // mark incoming unread messages of this chat as read
                ContentResolver contentResolver = getActivity().getContentResolver();
                Uri uri = EventsContract.GroupChatEvents.CONTENT_URI;

                // This query only checks whether unread incoming rows exist and logs their count;
                // the update below reuses the same where clause.
                Cursor c = contentResolver.query(uri,
                        EventsContract.ChatEvents.PROJECTION,
                        "number=? AND direction=1 AND new=1",
                        new String[]{sipUri.getNumber()},
                        null);

                // The cursor is closed in both branches, and the update runs only when at least
                // one row matched.
                if (c != null && c.moveToFirst()) {
                    String msg = "markMessageAsRead count:" + c.getCount();
                    AppLogger.log.debug(msg);

                    c.close();
                    ContentValues cv = new ContentValues();
                    // Setting new to 0 takes these rows out of the where clause, so a repeat
                    // delivery finds nothing left to mark.
                    cv.put("new", 0);
                    cv.put("state", 1);
                    cv.put("dirty", 1);
                    getActivity().getContentResolver()
                            .update(uri, cv,
                                    "number=? AND direction=1 AND new=1",
                                    new String[]{sipUri.getNumber()});
                } else if (c != null) {
                    c.close();
                }
                break;
            }

            case 3: {
                // Rows are ascending, so the first row is the nearest match after the previous
                // searchTimestamp. Storing it makes the next forward search start from this match.
                if (data.moveToFirst()) {
                    searchTimestamp = data.getLong(0);
                    Bundle args = new Bundle();
                    args.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", searchTimestamp);
                    // Loader 2 is restarted rather than loader 1, so the list jumps straight to
                    // the match instead of scrolling.
                    getLoaderManager().restartLoader(2, args, this);
                } else {
                    Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
                }

                // stopLoading halts further deliveries from this loader, so a later content change
                // does not repeat the jump.
                loader.stopLoading();
                break;
            }

            case 4: {
                // The last row of the ascending result is the closest match before the previous
                // searchTimestamp.
                if (data.moveToLast()) {
                    searchTimestamp = data.getLong(0);
                    Bundle args = new Bundle();
                    args.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", searchTimestamp);
                    getLoaderManager().restartLoader(2, args, this);
                } else {
                    Toast.makeText(getContext(), getText(R.string.messages_search_highlight_error), Toast.LENGTH_LONG).show();
                }

                loader.stopLoading();
                break;
            }

            case 2: {
                if (data.moveToFirst()) {
                    // The position is events plus distinct dates up to the timestamp, minus one;
                    // for example, 10 events over 3 dates select row 12.
                    getListView().setSelection(data.getInt(0) + data.getInt(1) - 1);
                }
                loader.stopLoading();
                break;
            }

            case 1: {
                if (data.moveToFirst()) {
                    // Same position arithmetic as loader 2, but reached with an animated scroll.
                    getListView().smoothScrollToPosition(data.getInt(0) + data.getInt(1) - 1);
                }
                loader.stopLoading();
                break;
            }
        }
    }

    @Override
    public boolean isBroadcast() {
        return false;
    }

    @Override
    public int getSendToType() {
        return 4;
    }

    @Override
    public int getContentType() {
        return 4;
    }

    @Override
    public Contact getContact() {
        return null;
    }

    @Override
    public void onEmptyClick() {
        // A null status, which means no stored thread, or any status other than JOINED leaves the
        // menu closed.
        if(GroupChatMemberData.Status.JOINED.equals(getGroupStatus())){
            toggleAttachmentMenu();
        }
    }

    @Override
    public void onInputFocusChanged(boolean hasFocus) {
        // send the typing state to the group members in the background
        if (!sipUri.typingDisabled) {
            // Skipped for any other host, because TypingStateSender reads chatId and thread from a
            // GroupChatActivity.
            if (getActivity() instanceof GroupChatActivity) {
                GroupChatActivity groupChatActivity = (GroupChatActivity) getActivity();
                CommonUtils.getSessionManager().execute(new TypingStateSender(groupChatActivity, hasFocus));
            }
        }
    }

    @Override
    public IEntryTypeProvider getEntryTypeProvider() {
        // A new provider is created on each call; it holds no state.
        return new GroupChatEntryTypeProvider();
    }

    @Override
    public void sendText(String text) {
        EventData eventData = GroupChatEventData.fromSipUri(sipUri, text);
        // The reply target is attached before resetError is called and cleared afterwards, so only
        // this message carries it.
        eventData.replay = replyEvent;
        eventData.resetError(getActivity());

        clearReplyEvent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The group menu items are inflated before the base class adds its own.
        inflater.inflate(R.menu.gc_messages, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        GroupChatMemberData.Status currentGroupState = getGroupStatus();
        if(currentGroupState != null) {
            // these statuses replace the input bar with the blocked bar
            int ordinal = currentGroupState.ordinal();
            // Ordinals are compared by position, so reordering the Status enum changes which
            // states hide the input bar.
            if (ordinal == 2 || ordinal == 3) {
                showBlockedBar();
            }
        }

        // Runs after the bar choice and uses the hosting activity's launch intent.
        handleShareIntent(getActivity().getIntent());
        return view;
    }

    @Override
    public boolean isHistorySyncNeeded() {
        // sync only if enabled in the preferences and the thread is not synced yet
        if (getActivity().getSharedPreferences("PastSynchronizationPreference", Context.MODE_PRIVATE).getBoolean("EnableToSync", true)) {
            ThreadData threadData = GroupChatThreadStore.getInstance().loadThreadByNumber(getContext(), sipUri.getNumber());
            if (threadData != null && !threadData.isSyncFinished) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Uri getBackgroundUri() {
        PolicyStore policyStore = new PolicyStore();
        // Looks up policy type 1 for this group number and parses its backgroundImage string into
        // the returned Uri.
        Policy policy = policyStore.getPolicy(sipUri.getNumber(), 1);
        return policy.parseUri(policy.backgroundImage);
    }

    public final GroupChatMemberData.Status getGroupStatus() {
        // Reloads the thread from the store on every call, so callers see the current status;
        // returns null when no thread is stored.
        GroupChatThreadData threadData = GroupChatThreadStore.getInstance().loadThreadByNumber(getContext(), sipUri.getNumber());

        GroupChatMemberData.Status result = null;
        if(threadData != null) {
            result = threadData.getOwnStatus();
        }

        return result;
    }

    /**
     * Relies on both bar fields having been set in setupViews.
     */
    public void showBlockedBar() {
        messagesBottomBar.setVisibility(View.GONE);
        blockedBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.action_messages_audio_call: {
                CallActivity.startCall(activity, sipUri.getFormattedUri(), false);
                break;
            }
            case R.id.action_messages_attachment: {
                onEmptyClick();
                break;
            }
            case R.id.action_messages_email: {
                Intent mailIntent = CommonUtils.createEmailChatIntent(getContext(), sipUri, 4, true);
                startActivity(mailIntent);
                break;
            }
            case R.id.action_messages_search: {
                // The extra fragment is dismissed before the search action mode starts. The cast
                // requires the host to be an AppCompatActivity.
                dismissExtraFragment();

                ((AppCompatActivity) getActivity()).startSupportActionMode(searchActionCallback);
                break;
            }
            default: {
                break;
            }

        }

        // Every branch, handled or not, ends by returning the base class result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps group chat events to list view types, with two slots for each entry.
     */
    public static class GroupChatEntryTypeProvider implements IEntryTypeProvider {
        @Override
        public Collection<EventEntry> getEntries() {
            return EntryProvider.getEntries(EntryProvider.Type.GROUP_CHAT);
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.IN_THREAD;
        }

        @Override
        public int getEntryIndex(Integer eventType, Integer eventSubtype, Cursor cursor) {
            int typeCount = EntryProvider.indexOfEntry(eventType, eventSubtype, EntryProvider.Type.GROUP_CHAT);
            // Each entry owns two consecutive view types, so column 12 must hold 0 or 1 for the
            // result to stay below getViewTypeCount. For example, entry index 3 with value 1 gives
            // view type 7.
            return 2 * typeCount + cursor.getInt(12);
        }

        @Override
        public EventEntry getEntry(Integer eventType, Integer eventSubtype) {
            return EntryProvider.getEntry(eventType, eventSubtype);
        }

        @Override
        public int getViewTypeCount() {
            // Twice the entry count, matching the two slots per entry used in getEntryIndex.
            return EntryProvider.getEntries(EntryProvider.Type.GROUP_CHAT).size() * 2;
        }
    }
}
