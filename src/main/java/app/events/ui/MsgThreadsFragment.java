/*
 * Shows chat and group-chat threads in a list, loaded by a CursorLoader whose selection comes from
 * the filter ordinal, the archive flag and optional search text, and bound by a ReplayAdapter that
 * picks row binders through EntryTypeProvider. newInstance stores the archive flag, pick mode and
 * filter as arguments, and onCreateView reads them before starting the loader, using the filter
 * ordinal as the loader id so later restarts reuse it. Shared listeners come in pairs:
 * onResume/onPause handle the broadcast receivers and the SIP messages listener, onStart/onStop
 * the EventBus, and onCreateView/onDestroyView the contacts observer. Typing indications arrive
 * through onUri, live in the messages manager's typingStates, and are cleared by a stop payload or
 * by a typingHandler message. The pick mode decides whether a tap opens a conversation, reports
 * one row to the activity, or toggles the row in selectedEvents.
 */
package app.events.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.TabBadgeFragment;
import app.account.AppAccountAuthenticator;
import app.threads.ThreadsContract;
import app.messages.replay.adapter.ReplayAdapter;
import app.chat.attachment.EventEntry;
import app.chat.attachment.ThreadsRowAdapter;
import app.chat.attachment.ThreadRowBinder;
import app.events.sync.EventsSyncService;
import app.notification.NotificationService;
import app.policy.PolicyStore;
import o.a.sip.SipUriListener;
import app.groupchat.callback.Refreshable;
import search.SearchFragment;
import app.dialog.fab.FabMenu;
import app.dialog.fab.FabPositionListener;
import app.dialog.fab.FabToggleListener;

import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unique.packagename.attachement.Progress;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.archive.ArchivedEventsActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.MessageCreateActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GroupChatCreateActivity;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;
import unique.packagename.sip.SipManager;
import unique.packagename.sip.SipMessagesManager;
import unique.packagename.util.imageloader.AppImageLoader;

public class MsgThreadsFragment extends TabBadgeFragment implements LoaderManager.LoaderCallbacks<Cursor>, SipUriListener {
    /**
     * Thread-level projection: the shared threads projection with the "new" column replaced by
     * "sum(new)". Built once in the static block below.
     */
    public static final String[] PROJECTION;
    /**
     * Created in onCreateView. ThreadsObserver, TypingTimeoutCallback and onUri all call
     * notifyDataSetChanged on it, so they rely on the view having been created first.
     */
    public ReplayAdapter adapter;
    /**
     * Bound to the thread that constructs the fragment. Its callback clears one typing state per
     * message. onUri removes pending messages whose what value is the numeric prefix of the
     * sender's user part.
     */
    public Handler typingHandler = new Handler(new TypingTimeoutCallback());
    public boolean isArchived = false;
    /**
     * Registered in onResume and unregistered in onPause, so the tab badge only updates while the
     * fragment is resumed.
     */
    public BroadcastReceiver unreadCountReceiver = new UnreadCountReceiver();
    /**
     * Registered on the contacts URI only when both contacts permissions are granted. A contacts
     * change redraws rows without reloading the cursor.
     */
    public ThreadsObserver contentObserver;
    /**
     * Holds the search text that switches onCreateLoader to the LIKE query. The same instance is
     * handed to the adapter, which uses it with the highlight style.
     */
    public CursorContext cursorContext;
    public TextView emptyView;
    public FabMenu fabMenu;
    public RelativeLayout fabContainer;
    public RelativeLayout httpInfoBar;
    public TextView httpInfoText;
    public RelativeLayout infoBar;
    /**
     * Keyed by list row id. Rows are toggled in onListItemClick when the pick mode ordinal is 2.
     * swapCursor uses it to re-check matching rows in MULTIPLE mode after each reload.
     */
    public Map<Long, EventData> selectedEvents = new HashMap<>();
    /**
     * These defaults hold only when the fragment has no arguments. Otherwise onCreateView
     * overwrites both.
     */
    public MsgThreadsPickMode pickMode = MsgThreadsPickMode.NORMAL;
    public MsgThreadsFilter filter = MsgThreadsFilter.ALL;
    /**
     * Null until the search item is first expanded in NORMAL mode, because SearchExpandListener
     * creates it lazily. QueryTextListener then shows or hides it as the text changes.
     */
    public SearchFragment searchFragment;
    /**
     * Reads the sync state from a string extra rather than from the action. Only the started state
     * makes the info bar visible.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED".equals(intent.getStringExtra("com.cloudphone.xwebphone.EVENTS_SYNC"))) {
                MsgThreadsFragment.this.infoBar.setVisibility(View.GONE);
                Account account = AppAccountAuthenticator.getAccount(MsgThreadsFragment.this.getActivity());
                AccountManager accountManager = AccountManager.get(MsgThreadsFragment.this.getActivity());
                // TextUtils.isEmpty treats a missing (null) user-data value the same as an empty
                // one. So the failure dialog appears whenever the first-time flag was never
                // written.
                if (TextUtils.isEmpty(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"))) {
                    MsgThreadsFragment.this.showSyncFailedDialog(accountManager, account);
                }
            }
            // Any state other than STARTED hides the bar, including a FINISHED
            // broadcast already handled above.
            if ("com.cloudphone.xwebphone.EVENTS_SYNC_STARTED".equals(intent.getStringExtra("com.cloudphone.xwebphone.EVENTS_SYNC"))) {
                MsgThreadsFragment.this.infoBar.setVisibility(View.VISIBLE);
            } else {
                MsgThreadsFragment.this.infoBar.setVisibility(View.GONE);
            }
        }
    };

    static {
        // Threads are grouped, so the unread flag is summed over each thread's rows.
        String[] projection = Arrays.copyOf(EventsContract.ChatEvents.THREADS_PROJECTION, EventsContract.ChatEvents.THREADS_PROJECTION.length);
        // Arrays.copyOf gives a new array, so rewriting entries here leaves the contract's
        // THREADS_PROJECTION unchanged. PROJECTION and projection refer to that one copy.
        PROJECTION = projection;
        for (int i = 0; i < projection.length; i++) {
            if ("new".equals(PROJECTION[i])) {
                PROJECTION[i] = "sum(new)";
            }
        }
    }

    /**
     * Takes the "count" extra, or 0 when it is absent, and posts the badge update to the UI thread
     * so the tab view is only touched there.
     */
    public class UnreadCountReceiver extends BroadcastReceiver {
        public UnreadCountReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            MsgThreadsFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MsgThreadsFragment.this.setBadgeCount(intent.getIntExtra("count", 0));
                }
            });
        }
    }

    /**
     * Runs when a typing-timeout message is delivered to typingHandler. obj must be the sender's
     * SipUri and arg1 the group id, where -1 means a one-to-one chat.
     */
    class TypingTimeoutCallback implements Handler.Callback {
        TypingTimeoutCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            SipUri sipUri = (SipUri) message.obj;
            // String.valueOf turns arg1 into the same text key onUri uses. For example, arg1 = 42
            // removes key "42", and arg1 = -1 becomes "-1", which selects the user-part key
            // instead.
            String groupId = String.valueOf(message.arg1);
            SipMessagesManager messagesManager = ((SipManager) SipManager.getInstance()).messagesManager;
            if (groupId.equals("-1")) {
                messagesManager.typingStates.remove(sipUri.getUser());
            } else {
                messagesManager.typingStates.remove(groupId);
            }
            AppLogger.log.info("TypingManager: Removing message with id: " + message.what);
            // Redraws the visible rows so the typing indicator for the cleared key disappears.
            MsgThreadsFragment.this.adapter.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Tapping the empty-list view calls startNewConversation with kind 2, which falls into the
     * branch that opens MessageCreateActivity with type 1 and free false.
     */
    class EmptyViewClickListener implements View.OnClickListener {
        EmptyViewClickListener() {
        }

        @Override
        public void onClick(View view) {
            MsgThreadsFragment.startNewConversation(MsgThreadsFragment.this, 2);
        }
    }

    /**
     * Maps an event type to the binder that draws its row. LinkedHashMap keeps insertion order, so
     * view-type indexes are 3→0, 4→1 and 1→2, and getViewTypeCount returns 3.
     */
    public static class EntryTypeProvider implements IEntryTypeProvider {
        public static final LinkedHashMap<Integer, EventEntry> ENTRY_TYPES = new LinkedHashMap<>();
        public static final List<Integer> entryTypeOrder;

        static {
            // Types 3 and 1 each get their own ThreadRowBinder instance. Type 4 uses
            // ThreadsRowAdapter.
            ENTRY_TYPES.put(3, new ThreadRowBinder());
            ENTRY_TYPES.put(4, new ThreadsRowAdapter());
            ENTRY_TYPES.put(1, new ThreadRowBinder());
            entryTypeOrder = new ArrayList<>(ENTRY_TYPES.keySet());
        }

        public EntryTypeProvider() {
        }

        @Override
        public int getViewTypeCount() {
            return ENTRY_TYPES.size();
        }

        @Override
        public int getEntryIndex(Integer type, Integer subType, Cursor cursor) {
            // subType and cursor are ignored. For example, type 4 gives index 1, and a type
            // missing from the map gives -1 from indexOf.
            return entryTypeOrder.indexOf(type);
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subType) {
            return ENTRY_TYPES.get(type);
        }

        @Override
        public IEntryTypeProvider.ViewMode getViewMode() {
            return IEntryTypeProvider.ViewMode.COMMON;
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return ENTRY_TYPES.values();
        }
    }

    /**
     * Implemented by a hosting activity that wants the single thread picked when the pick mode
     * ordinal is 1.
     */
    public interface EventSelectionListener {
        void onEventSelected(EventData eventData);
    }

    /**
     * The Handler passed in decides which thread onChange runs on. onCreateView builds it with new
     * Handler(), which binds it to the creating thread.
     */
    public class ThreadsObserver extends ContentObserver {
        public ThreadsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MsgThreadsFragment.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pulls the text between the tags by adding each opening tag's length (14 for typing_state, 10
     * for group_id) to its index. For example, "<typing_state>start</typing_state>" yields
     * "start". A missing group_id tag means a one-to-one chat ("-1"). Any exception from substring
     * or parseInt is logged, and the adapter is then not notified.
     */
    @Override
    public void onUri(SipUri sipUri, String text) {
        String groupId;
        try {
            // The payload carries the typing state and, for group chats, the group id.
            String typingState = text.substring(text.indexOf("<typing_state>") + 14, text.indexOf("</typing_state>"));
            if (text.contains("<group_id>")) {
                groupId = text.substring(text.indexOf("<group_id>") + 10, text.indexOf("</group_id>"));
            } else {
                groupId = "-1";
            }
            // Only the exact text "start" counts as starting. Any other state, such as stop, takes
            // the clearing branch. The messages manager receives typingHandler along with the SIP
            // URI and group id.
            if ("start".equals(typingState)) {
                ((SipManager) SipManager.getInstance()).messagesManager.sendMessage(sipUri, groupId, this.typingHandler);
            } else {
                SipMessagesManager messagesManager = ((SipManager) SipManager.getInstance()).messagesManager;
                Handler handler = this.typingHandler;
                // Keys match TypingTimeoutCallback: one-to-one states are stored under the user
                // part, group states under the group id text.
                if (groupId.equals("-1")) {
                    messagesManager.typingStates.remove(sipUri.getUser());
                } else {
                    messagesManager.typingStates.remove(groupId);
                }
                // Pending timeout messages use the first seven characters of the user part as their id.
                String user = sipUri.getUser();
                // For example, user "123456789" gives what 1234567. A non-numeric user part makes
                // parseInt throw, which the catch below logs.
                handler.removeMessages(Integer.parseInt(user.length() > 7 ? user.substring(0, 7) : user));
            }
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("MsgThreadFragment", "", e);
        }
    }

    @Override
    public String getTitle(Context context) {
        // Archived lists and the main list use different title resources; nothing else affects the
        // title.
        return this.isArchived ? context.getString(R.string.archive_chat_tittle) : context.getString(R.string.messages_threads_title);
    }

    /**
     * In NORMAL mode the text drives the separate SearchFragment. In the pick modes it filters
     * this fragment's own thread list through cursorContext. The stored menu is not read by these
     * methods.
     */
    public class QueryTextListener implements SearchView.OnQueryTextListener {
        final Menu menu;

        public QueryTextListener(Menu menu) {
            this.menu = menu;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (MsgThreadsFragment.this.pickMode == MsgThreadsPickMode.NORMAL) {
                // Clearing the text hides the search results, leaving the thread list visible
                // again. This assumes searchFragment was already created on expand.
                if (newText.length() == 0) {
                    if (MsgThreadsFragment.this.searchFragment.isVisible()) {
                        FragmentTransaction transaction = MsgThreadsFragment.this.getChildFragmentManager().beginTransaction();
                        transaction.hide(MsgThreadsFragment.this.searchFragment);
                        transaction.commit();
                    }
                } else {
                    if (!MsgThreadsFragment.this.searchFragment.isVisible()) {
                        FragmentTransaction transaction = MsgThreadsFragment.this.getChildFragmentManager().beginTransaction();
                        transaction.show(MsgThreadsFragment.this.searchFragment);
                        transaction.commit();
                    }
                    SearchFragment searchFragment = MsgThreadsFragment.this.searchFragment;
                    searchFragment.filter.searchQuery = newText;
                    searchFragment.highlighter.query = newText;
                    // All four of the search fragment's loaders restart so each reruns with the
                    // filter and highlighter holding the new text.
                    searchFragment.getLoaderManager().restartLoader(0, null, searchFragment);
                    searchFragment.getLoaderManager().restartLoader(1, null, searchFragment);
                    searchFragment.getLoaderManager().restartLoader(2, null, searchFragment);
                    searchFragment.getLoaderManager().restartLoader(3, null, searchFragment);
                }
            } else {
                // Restarting with the same id as initLoader (the filter ordinal) replaces the
                // current query. Non-empty text selects the LIKE branch in onCreateLoader, and
                // empty text restores the filter selection.
                MsgThreadsFragment.this.cursorContext.query = newText;
                MsgThreadsFragment msgThreadsFragment = MsgThreadsFragment.this;
                msgThreadsFragment.getLoaderManager().restartLoader(msgThreadsFragment.filter.ordinal(), null, MsgThreadsFragment.this);
            }
            // Returning true marks every text change as handled, so the SearchView takes no
            // default action.
            return true;
        }
    }

    /**
     * In NORMAL mode, expanding creates the search fragment at most once and hides the bulk
     * archive, delete and show-archived items while searching. Collapsing shows them again and
     * invalidates the menu so it is rebuilt.
     */
    class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
        final Menu menu;

        SearchExpandListener(Menu menu) {
            this.menu = menu;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            if (MsgThreadsFragment.this.pickMode == MsgThreadsPickMode.NORMAL) {
                if (MsgThreadsFragment.this.searchFragment == null) {
                    MsgThreadsFragment.this.searchFragment = new SearchFragment();
                    FragmentTransaction transaction = MsgThreadsFragment.this.getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.search_fragment_container, MsgThreadsFragment.this.searchFragment, null);
                    // The fragment is added hidden so the thread list stays in view until the user
                    // types some text.
                    transaction.hide(MsgThreadsFragment.this.searchFragment);
                    transaction.commit();
                }
                MsgThreadsFragment.setArchiveItemsVisible(MsgThreadsFragment.this, this.menu, false);
            }
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            if (MsgThreadsFragment.this.pickMode == MsgThreadsPickMode.NORMAL) {
                MsgThreadsFragment.setArchiveItemsVisible(MsgThreadsFragment.this, this.menu, true);
                MsgThreadsFragment.this.getActivity().invalidateOptionsMenu();
            }
            return true;
        }
    }

    /**
     * The guard means the fab is clicked only while the menu is expanded. Nothing happens when no
     * fab menu was built, which is the case for archived lists and pick modes.
     */
    public final void collapseFabMenu() {
        FabMenu fabMenu = this.fabMenu;
        if (fabMenu == null || !fabMenu.expanded) {
            return;
        }
        fabMenu.fab.performClick();
    }

    /**
     * kind 0 opens group-chat creation. kind 1 opens MessageCreateActivity with type 0 and free
     * true. Any other value, such as 2 from the empty view, uses type 1 and free false. The fab
     * menu is collapsed before leaving.
     */
    public static void startNewConversation(MsgThreadsFragment msgThreadsFragment, int kind) {
        Intent intent;
        msgThreadsFragment.collapseFabMenu();
        if (kind == 0) {
            intent = new Intent(msgThreadsFragment.getContext(), GroupChatCreateActivity.class);
        } else if (kind != 1) {
            Context context = msgThreadsFragment.getContext();
            intent = new Intent(context, MessageCreateActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("free", false);
        } else {
            Context context = msgThreadsFragment.getContext();
            intent = new Intent(context, MessageCreateActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("free", true);
        }
        msgThreadsFragment.startActivity(intent);
    }

    public static ArrayList<EventData> getSelectedThreads(MsgThreadsFragment msgThreadsFragment) {
        ArrayList<EventData> list = new ArrayList<>();
        // The checked positions are cloned so the loop reads a fixed snapshot. Entries whose value
        // is false are unchecked positions and are skipped.
        SparseBooleanArray checkedPositions = msgThreadsFragment.getListView().getCheckedItemPositions().clone();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                Cursor item = (Cursor) msgThreadsFragment.getListAdapter().getItem(checkedPositions.keyAt(i));
                list.add(new EventData(item));
            }
        }
        return list;
    }

    /**
     * Enums are stored as ordinals and read back in onCreateView through values()[i]. Reordering
     * the enum constants therefore changes what stored arguments mean.
     */
    public static MsgThreadsFragment newInstance(MsgThreadsFilter msgThreadsFilter, MsgThreadsPickMode msgThreadsPickMode, boolean isArchived) {
        MsgThreadsFragment msgThreadsFragment = new MsgThreadsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_archived", isArchived);
        bundle.putInt("pick_mode", msgThreadsPickMode.ordinal());
        bundle.putInt("filter_mode", msgThreadsFilter.ordinal());
        msgThreadsFragment.setArguments(bundle);
        return msgThreadsFragment;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Ordinal 0 opens the tapped thread, 1 reports it to an EventSelectionListener activity, 2
        // toggles it in selectedEvents, and any other ordinal does nothing.
        int ordinal = this.pickMode.ordinal();
        if (ordinal == 0) {
            EventEntry.ViewHolder viewHolder = (EventEntry.ViewHolder) view.getTag();
            EventData eventData = viewHolder.event;
            Contact contact = viewHolder.contact;
            collapseFabMenu();
            int type = eventData.getType();
            // Types 1 and 3 open the one-to-one conversation by SIP URI. Type 4 is a group thread,
            // and any other type is ignored.
            if (type != 1 && type != 3) {
                if (type == 4) {
                    // A group row opens its chat unless it is a NEW_GROUP notification with an
                    // empty confId. For example, subType NEW_GROUP with confId null clears dirty,
                    // processTimestamp and error and saves the row instead of opening anything.
                    if (eventData.subType != EventsContract.GroupChatNotification.SubType.NEW_GROUP.subtype || !TextUtils.isEmpty(eventData.confId)) {
                        startActivity(GroupChatActivity.createIntent(getActivity(), eventData.number));
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    eventData.dirty = 0;
                    eventData.processTimestamp = 0L;
                    eventData.error = "";
                    eventData.save(activity, false);
                    return;
                }
                return;
            }
            startActivity(MessagesFragmentActivity.createIntent(getActivity(), eventData.toSipFormattedUri(), contact));
            return;
        }
        if (ordinal != 1) {
            if (ordinal == 2) {
                // A second tap on the same row id removes it, so each tap flips the selection.
                if (this.selectedEvents.containsKey(Long.valueOf(id))) {
                    this.selectedEvents.remove(Long.valueOf(id));
                } else {
                    this.selectedEvents.put(Long.valueOf(id), new EventData((Cursor) getListAdapter().getItem(position)));
                }
                // Lets a Refreshable host redraw whatever reflects the selection. Other hosts get
                // no notice.
                if (getActivity() instanceof Refreshable) {
                    ((Refreshable) getActivity()).refresh();
                    return;
                }
                return;
            }
            return;
        }
        if (getActivity() instanceof EventSelectionListener) {
            ((EventSelectionListener) getActivity()).onEventSelected(new EventData((Cursor) getListAdapter().getItem(position)));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String selection;
        // With no search text, the selection comes from the filter ordinal. With search text, the
        // filter is ignored and both thread types are matched by LIKE.
        if (TextUtils.isEmpty(this.cursorContext.query)) {
            // For the main list this gives "th_archive is not 1", which also keeps rows where
            // th_archive is NULL. For the archive list it gives "th_archive = 1".
            String archiveClause = "th_archive" + (this.isArchived ? " = 1" : " is not 1");
            // id is the filter ordinal. For example, ordinal 4 in the main list gives "type = 3
            // AND th_archive is not 1 AND pay = 0". Ordinals 1 and 7 build the same clause, and 0
            // or any unknown ordinal keeps both types unfiltered by pay.
            int ordinal = MsgThreadsFilter.values()[id].ordinal();
            // values()[id].ordinal() is id itself, and an id outside the enum's range throws
            // before any clause is built.
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            if (ordinal != 5) {
                                if (ordinal == 6) {
                                    selection = "type = 4 AND " + archiveClause;
                                } else if (ordinal != 7) {
                                    selection = "type in (3,4) AND " + archiveClause;
                                } else {
                                    selection = "type in (3,4) AND " + archiveClause + " AND pay = 0";
                                }
                            } else {
                                selection = "type = 3 AND " + archiveClause + " AND pay = 1";
                            }
                        } else {
                            selection = "type = 3 AND " + archiveClause + " AND pay = 0";
                        }
                    } else {
                        selection = "type = 3 AND " + archiveClause;
                    }
                } else {
                    selection = "type in (3,4) AND " + archiveClause + " AND pay = 1";
                }
            } else {
                selection = "type in (3,4) AND " + archiveClause + " AND pay = 0";
            }
            return new CursorLoader(getActivity(), EventsContract.ChatEvents.THREADS_URI, PROJECTION, selection, null, "timestamp DESC");
        }
        // For example, the query "ann" becomes "%ann%". It is bound to both placeholders as a
        // selection argument rather than concatenated into the SQL.
        String likePattern = "%" + this.cursorContext.query + "%";
        String archiveClause = "th_archive" + (this.isArchived ? " = 1" : " is not 1");
        return new CursorLoader(getActivity(), EventsContract.ChatEvents.THREADS_URI, PROJECTION, "type in (3,4) AND " + archiveClause + " AND (data1 like ? OR th_name like ?)", new String[]{likePattern, likePattern}, "timestamp DESC");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLogger.log.info("MsgThreadsFragment onCreateOptionsMenu");
        menuInflater.inflate(R.menu.search_msg, menu);
        if (this.pickMode != MsgThreadsPickMode.NORMAL) {
            menu.findItem(R.id.action_archive_all).setVisible(false);
            menu.findItem(R.id.action_delete_all).setVisible(false);
            menu.findItem(R.id.action_show_archived).setVisible(false);
        }
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Finds AppCompat's inner search views by their library ids to recolour the text and
        // replace the field background.
        AutoCompleteTextView autoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        autoCompleteTextView.setHintTextColor(getResources().getColor(R.color.search_text_hint));
        autoCompleteTextView.setTextColor(getResources().getColor(R.color.search_text));
        searchView.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundResource(R.drawable.textfield_default_holo_dark);
        if (this.pickMode == MsgThreadsPickMode.NORMAL) {
            searchView.setQueryHint(getString(R.string.search_message_hint));
        } else {
            searchView.setQueryHint(getString(R.string.contacts_search_hint));
        }
        searchView.setOnQueryTextListener(new QueryTextListener(menu));
        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchExpandListener(menu));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.messages_threads, viewGroup, false);
        // The query starts null, so the first load uses the filter branch of onCreateLoader.
        this.cursorContext = new CursorContext(R.style.searchTextHiglight, null);
        this.adapter = new ReplayAdapter(getActivity(), new EntryTypeProvider(), this.cursorContext);
        setListAdapter(this.adapter);
        this.fabContainer = (RelativeLayout) rootView.findViewById(R.id.fab_container);
        // The arguments must be read before initLoader below, because the loader id and the
        // selection depend on filter and isArchived.
        if (getArguments() != null) {
            this.isArchived = getArguments().getBoolean("is_archived", false);
            this.pickMode = MsgThreadsPickMode.values()[getArguments().getInt("pick_mode", 0)];
            this.filter = MsgThreadsFilter.values()[getArguments().getInt("filter_mode", 0)];
        }
        if (!this.isArchived) {
            setHasOptionsMenu(true);
        }
        this.httpInfoBar = (RelativeLayout) rootView.findViewById(R.id.http_info_bar);
        this.httpInfoText = (TextView) rootView.findViewById(R.id.http_info_text);
        if (this.isArchived || this.pickMode != MsgThreadsPickMode.NORMAL) {
            this.fabContainer.setVisibility(View.GONE);
        } else {
            // A fab menu with three items is built only for the main list in NORMAL mode.
            // Otherwise the container is hidden and fabMenu stays null.
            FabMenu fabMenu = new FabMenu(rootView, new ForwardTypeClickListener(this));
            this.fabMenu = fabMenu;
            fabMenu.fab = (FloatingActionButton) fabMenu.rootView.findViewById(R.id.messages_new_fab);
            fabMenu.fab.setOnClickListener(new FabToggleListener(fabMenu));
            fabMenu.addItem(R.id.messages_new_gc_msg, R.id.messages_new_gc_text, R.id.messages_new_gc);
            fabMenu.addItem(R.id.messages_new_free_msg, R.id.messages_new_free_msg_text, R.id.messages_new_free);
            fabMenu.addItem(R.id.messages_new_pay_msg, R.id.messages_new_pay_msg_text, R.id.messages_new_pay);
            fabMenu.fabContainer.getViewTreeObserver().addOnPreDrawListener(new FabPositionListener(fabMenu));
        }
        this.infoBar = (RelativeLayout) rootView.findViewById(R.id.info_bar);
        // The filter ordinal doubles as the loader id. QueryTextListener restarts the same id, so
        // only one thread query is active at a time.
        getLoaderManager().initLoader(this.filter.ordinal(), null, this);
        this.contentObserver = new ThreadsObserver(new Handler());
        // The observer is registered only when both read and write contacts permissions are
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contentObserver);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLogger.log.info("MsgThreadsFragment onDestroy");
        // Lets the adapter release its handlers before the fragment is destroyed.
        this.adapter.destroyHandlers();
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Collapses an open fab menu when the options menu is torn down.
        collapseFabMenu();
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the observer added in onCreateView, so contact changes stop redrawing a view
        // that no longer exists.
        getActivity().getContentResolver().unregisterContentObserver(this.contentObserver);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor closes the previous one.
        swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null releases the adapter's cursor when the loader's data becomes unavailable.
        this.adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        ContentValues contentValues;
        switch (menuItem.getItemId()) {
            // Archiving sets th_archive and th_sync on every thread of types 3 and 4, so they drop
            // out of the main list's "is not 1" selection.
            case R.id.action_archive_all:
                contentValues = new ContentValues();
                contentValues.put("th_archive", 1);
                contentValues.put("th_sync", 1);
                getActivity().getContentResolver().update(ThreadsContract.CONTENT_URI, contentValues, "th_type in (3,4)", null);
                break;
            // Rows are flagged deleted with sync set rather than removed here.
            case R.id.action_delete_all:
                contentValues = new ContentValues();
                contentValues.put("deleted", 1);
                contentValues.put("sync", 1);
                getActivity().getContentResolver().update(EventsContract.ChatEvents.CONTENT_URI, contentValues, "type in (3,4)", null);
                break;
            // The custom-sync flag is written before the service starts. The cancel button of the
            // failure dialog resets it to "false".
            case R.id.action_refresh:
                Account account = AppAccountAuthenticator.getAccount(getActivity());
                AccountManager accountManager = AccountManager.get(getActivity());
                accountManager.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_CUSTOM", "true");
                EventsSyncService.start(getActivity());
                break;
            case R.id.action_show_archived:
                collapseFabMenu();
                startActivity(new Intent(getContext(), ArchivedEventsActivity.class));
                break;
        }
        // Every item id, handled or not, still goes to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Undoes onResume's registrations: the SIP listener and both receivers.
        super.onPause();
        ((SipManager) SipManager.getInstance()).messagesManager.listeners.remove(this);
        getActivity().unregisterReceiver(this.unreadCountReceiver);
        getActivity().unregisterReceiver(this.syncReceiver);
    }

    /**
     * Delivered on the main thread by EventBus. Any percent above 99 hides the bar. mediaKind 2,
     * 3, 4 and 6 select the photo, video, audio and file labels, and any other value gives an
     * empty label. For example, percent 45, mediaKind 2 and isPrivate false show the uploading
     * label, the photo label and "45%/100%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(Progress progress) {
        String directionLabel;
        if (progress.percent > 99) {
            this.httpInfoBar.setVisibility(View.GONE);
        } else {
            this.httpInfoBar.setVisibility(View.VISIBLE);
        }
        int mediaKind = progress.mediaKind;
        String mediaLabel = mediaKind != 2 ? mediaKind != 3 ? mediaKind != 4 ? mediaKind != 6 ? "" : getString(R.string.att_type_file) : getString(R.string.att_type_audio) : getString(R.string.att_type_video) : getString(R.string.att_type_photo);
        if (progress.isPrivate) {
            directionLabel = getString(R.string.downloading);
        } else {
            directionLabel = getString(R.string.uploading);
        }
        this.httpInfoText.setText(directionLabel + " " + mediaLabel + " " + progress.percent + "%/100%");
        if (progress.percent > 99) {
            this.httpInfoBar.setVisibility(View.GONE);
        } else {
            this.httpInfoBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Account account = AppAccountAuthenticator.getAccount(getActivity());
        AccountManager accountManager = AccountManager.get(getActivity());
        // Only the exact text "true" counts for each flag; a null or any other value reads as
        // false.
        boolean firstSyncFinished = "true".equals(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));
        boolean syncFinished = "true".equals(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED"));
        boolean syncFailed = "true".equals(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FAILED"));
        // Either the first-time or the regular finished flag hides the info bar.
        if (firstSyncFinished || syncFinished) {
            this.infoBar.setVisibility(View.GONE);
        } else {
            this.infoBar.setVisibility(View.VISIBLE);
        }
        // The failure dialog appears only when the first sync never finished and a failure was
        // recorded.
        if (!firstSyncFinished && syncFailed) {
            showSyncFailedDialog(accountManager, account);
        }
        // Matched by unregisterReceiver calls in onPause. Resuming without a pause in between
        // would register them twice.
        getActivity().registerReceiver(this.unreadCountReceiver, new IntentFilter("com.cloudphone.xwebphone.notification.message"));
        getActivity().registerReceiver(this.syncReceiver, new IntentFilter("com.cloudphone.xwebphone.EVENTS_SYNC"));
        ((SipManager) SipManager.getInstance()).messagesManager.listeners.add(this);
        NotificationService.init(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        TextView textView = (TextView) view.findViewById(android.R.id.empty);
        this.emptyView = textView;
        textView.setOnClickListener(new EmptyViewClickListener());
        getListView().setEmptyView(this.emptyView);
        getListView().setOnScrollListener(new ThreadsScrollListener(this, AppImageLoader.getInstance(), true, true));
        getListView().setSelector(R.drawable.messages_row_bg_selector);
        if (this.pickMode == MsgThreadsPickMode.NORMAL) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            getListView().setMultiChoiceModeListener(new ForwardActionModeCallback(this));
        } else if (this.pickMode == MsgThreadsPickMode.MULTIPLE) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        if (this.pickMode == MsgThreadsPickMode.NORMAL) {
            registerForContextMenu(getListView());
        }
        super.onViewCreated(view, bundle);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must be
     * pressed. Retry restarts the sync and shows the info bar again. Cancel writes "false" to the
     * custom-sync flag.
     */
    public final void showSyncFailedDialog(final AccountManager accountManager, final Account account) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.history_sync_fail_message);
        dialogBuilder.setPositiveButton(R.string.history_sync_failed_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Result is not used.
                "true".equals(AccountManager.get(MsgThreadsFragment.this.getActivity()).getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));
                EventsSyncService.start(MsgThreadsFragment.this.getActivity());
                dialogInterface.dismiss();
                MsgThreadsFragment.this.infoBar.setVisibility(View.VISIBLE);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                accountManager.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_CUSTOM", "false");
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    /**
     * Shows or hides the archive-all, delete-all and show-archived items together. It is called
     * when search expands and collapses in NORMAL mode.
     */
    public static void setArchiveItemsVisible(MsgThreadsFragment msgThreadsFragment, Menu menu, boolean visible) {
        menu.findItem(R.id.action_archive_all).setVisible(visible);
        menu.findItem(R.id.action_delete_all).setVisible(visible);
        menu.findItem(R.id.action_show_archived).setVisible(visible);
    }

    public final Policy getPolicy(EventData eventData) {
        // Group events (type 4) look up the policy with 1 as the second value and every other type
        // with 0, keyed by the event number.
        Policy.FetchValues fetchValues = eventData.getType() == 4 ? new Policy.FetchValues(eventData.number, 1) : new Policy.FetchValues(eventData.number, 0);
        return new PolicyStore().getPolicyForValues(fetchValues);
    }

    public void swapCursor(Cursor cursor) {
        // The adapter's swapCursor hands back the previous cursor, which is closed here. A null
        // return, as on the first load, is skipped.
        Cursor oldCursor = this.adapter.swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
        // Restores checks after a reload. For example, if selectedEvents holds id 12 and row 5 of
        // the new cursor has id 12, row 5 is checked again.
        if (this.pickMode == MsgThreadsPickMode.MULTIPLE && !this.selectedEvents.isEmpty()) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                if (this.selectedEvents.containsKey(Long.valueOf(this.adapter.getItemId(i)))) {
                    getListView().setItemChecked(i, true);
                }
            }
        }
    }

    /**
     * This fragment always reports tab index 1.
     */
    @Override
    public int getTabIndex() {
        return 1;
    }
}
