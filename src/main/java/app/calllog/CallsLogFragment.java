/*
 * Lists call and voicemail events from the events content provider and lets the user filter,
 * select and delete them. The loader id selects the query: 0 for all, 3 for missed and 4 for
 * voicemail. showTab picks the first id, and the filter listeners restart the loader with the
 * others. onLoadFinished swaps each result cursor into the adapter, which the contacts observer,
 * the selection callbacks and the delete paths all share. The fragment also clears the "new" flags
 * while its page is visible and sets its tab badge from a broadcast that is registered only
 * between onResume and onPause.
 */
package app.calllog;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import app.base.TabBadgeFragment;
import app.messages.replay.adapter.ReplayAdapter;
import app.chat.attachment.CallEntryRenderer;
import app.chat.attachment.EventEntry;
import app.chat.attachment.VoicemailEntry;
import app.notification.NotificationService;

import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class CallsLogFragment extends TabBadgeFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Badge value used when a broadcast has no "count" extra, so such a broadcast sets the badge
     * to 0.
     */
    public static final int DEFAULT_COUNT = 0;
    /**
     * Used both as the initial loader id and to choose the highlighted filter button. onCreateView
     * reads it from the "EXTRA_SHOW_TAB" argument, and it stays 0 when there are no arguments;
     * only 0, 3 and 4 give a loader.
     */
    public int showTab;
    /**
     * Created in onActivityCreated; the observer, receiver, listeners and delete paths all
     * dereference it, so they rely on that having run.
     */
    public ReplayAdapter adapter;
    public ImageButton filterInOut;
    public ImageButton filterMissed;
    public ImageButton filterVoicemail;
    public String phoneNumber;
    public FloatingActionButton dialFab;
    public CheckBox selectAllBox;
    public TextView deleteButton;
    public View selectionSession;
    public TextView selectedCountText;
    public View bottomBar;
    /**
     * Played on the clicked view by DialButtonListener before the dialer opens.
     */
    public AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 1.2f);
    // Listen to changes in the system Contacts db.
    public ContactsObserver contactsObserver = new ContactsObserver(new Handler());
    /**
     * Registered in onResume and unregistered in onPause, so badge broadcasts are handled only
     * while the fragment is resumed.
     */
    public BroadcastReceiver missCallReceiver = new CallsLogFragment.MissedCallReceiver();

    public CallsLogFragment() {
        // Starts hidden, so onLoadFinished does not mark events read until the page is actually
        // shown; isAdded is false here, so the override does nothing yet.
        setUserVisibleHint(false);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.calls_log_title);
    }

    /**
     * Maps event type codes to row renderers: type 1 to calls and type 2 to voicemail.
     * LinkedHashMap keeps insertion order, which fixes the view-type index of each type.
     */
    public static class CallLogEntryTypes implements IEntryTypeProvider {
        public static final LinkedHashMap<Integer, EventEntry> entryRenderers;
        public static final List<Integer> typeOrder;

        static {
            entryRenderers = new LinkedHashMap();
            entryRenderers.put(Integer.valueOf(1), new CallEntryRenderer());
            entryRenderers.put(Integer.valueOf(2), new VoicemailEntry());
            // Snapshot of the key order, so a type's view type is its position: type 1 gives 0 and
            // type 2 gives 1.
            typeOrder = new ArrayList<>(entryRenderers.keySet());
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return entryRenderers.values();
        }

        @Override
        public int getEntryIndex(Integer type, Integer dir, Cursor cursor) {
            // Direction and cursor are ignored. Any type other than 1 or 2 gives -1 here and null
            // from getEntry.
            return typeOrder.indexOf(type);
        }

        @Override
        public EventEntry getEntry(Integer type, Integer dir) {
            return entryRenderers.get(type);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching the index range 0 to 1 returned by getEntryIndex.
            return entryRenderers.size();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }


    }

    /**
     * Refreshes the list when the system contacts change.
     */
    public class ContactsObserver extends ContentObserver {

        public ContactsObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only redraws rows from the current cursor, so contact names or photos shown in rows
            // are rebound after a contacts change.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the tab badge from missed call and voicemail broadcasts.
     */
    public class MissedCallReceiver extends BroadcastReceiver {

        public MissedCallReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Runs the badge update on the UI thread; getActivity is non-null here because the
            // receiver is only registered while resumed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBadgeCount(intent.getIntExtra("count", DEFAULT_COUNT));
                }
            });
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Row clicks are handed to the adapter, which acts on the row at that position.
        adapter.onActivityBind(position, v, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor, so the list is empty until onLoadFinished swaps one
        // in. It must exist before initLoader, which may deliver cached data at once.
        setListAdapter(adapter = new ReplayAdapter(getActivity(), new CallLogEntryTypes(), null));
        // Uses showTab, set earlier in onCreateView, as the loader id; an id other than 0, 3 or 4
        // gets no loader from onCreateLoader.
        getLoaderManager().initLoader(showTab, null, CallsLogFragment.this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(info != null) {
            boolean setRead = getUserVisibleHint();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and add the delete-all item.
        this.setHasOptionsMenu(true);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("CallsLogCursorFragment", "", e);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Each query returns events newest first.
        switch(loaderId) {
            // All events of type 1 or 2, in any direction.
            case 0:
                return new CursorLoader(
                        getActivity(),
                        EventsContract.ChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION,
                        "type in (?,?)",
                        new String[]{
                                Integer.toString(1),
                                Integer.toString(2)},
                        "timestamp DESC");
            // Same types, but only rows whose direction is 2; the third argument binds to
            // direction. MissedFilterListener restarts with this id.
            case 3:
                return new CursorLoader(
                        getActivity(),
                        EventsContract.ChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION,
                        "type in (?,?) AND direction=?",
                        new String[]{
                                Integer.toString(1),
                                Integer.toString(2),
                                Integer.toString(2)},
                        "timestamp DESC");
            // Reads the voicemail URI with the chat projection and no selection, so every
            // voicemail row is returned.
            case 4:
                return new CursorLoader(
                        getActivity(),
                        EventsContract.VoicemailEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION,
                        null,
                        null,
                        "timestamp DESC");
            // Unknown ids get a null loader.
            default:
                return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.callslog, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.callslog, container, false);
        bottomBar = view.findViewById(R.id.callslog_bottom_bar);
        filterInOut = (ImageButton) view.findViewById(R.id.call_log_filter_in_out);
        filterMissed = (ImageButton) view.findViewById(R.id.call_log_filter_missed);
        filterVoicemail = (ImageButton) view.findViewById(R.id.call_log_filter_voicemail);

        // Find the "Select all" checkbox and text
        selectAllBox = (CheckBox)view.findViewById(R.id.calllogs_select_all);
        selectedCountText = (TextView)view.findViewById(R.id.calllogs_number_of_selected);
        selectionSession = view.findViewById(R.id.calllogs_selection_session);
        // Find "Delete" button and set its onclick listener
        deleteButton= (TextView)view.findViewById(R.id.calllogs_button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete all checked entries, one by one
                // Work on a copy, deleting an entry clears the list's check states
                SparseBooleanArray selectedItems = getListView().getCheckedItemPositions().clone();
                // The array holds every position whose check state was ever set, and unchecked
                // ones map to false, hence the get check. Example: {1:true, 4:false} deletes only
                // row 1.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int selectedIndex = selectedItems.keyAt(i);
                    if(selectedItems.get(selectedIndex)) {
                        // getItem returns the adapter's cursor moved to that position, which
                        // deleteCallEntry then reads.
                        deleteCallEntry((Cursor) adapter.getItem(selectedIndex));
                    }
                }
            }
        });
        // Setup the primary-action button, in this case a dial button.
        dialFab = (FloatingActionButton)view.findViewById(R.id.dialpad_button_recents);
        // Opens the dialer; the listener plays fadeAnimation on the button first.
        dialFab.setOnClickListener(new DialButtonListener(this));
        // Read here, before onViewCreated chooses the filter button and onActivityCreated starts
        // the loader with it.
        if (this.getArguments() != null)
            this.showTab = this.getArguments().getInt("EXTRA_SHOW_TAB", 0);

        // The contacts observer is registered only when READ_CONTACTS is granted; without it, rows
        // are not refreshed on contact changes.
        if(ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        getActivity().getContentResolver().unregisterContentObserver(contactsObserver);
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that is already closed is ignored, and the adapter keeps its current data.
        if (!data.isClosed()) {
            try {
                // swapCursor hands back the previous cursor instead of closing it, so it is closed
                // here.
                Cursor e = adapter.swapCursor(data);
                if (e != null) {
                    e.close();
                }

                // Only marks events read while the page is visible; otherwise
                // setUserVisibleHint(true) does it later.
                if (getUserVisibleHint()) {
                    markEventsRead();
                }
            } catch (StaleDataException e) {
                Log.e("CallsLogCursorFragment", "", e);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so no row reads from released data.
        adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // Deletes every row in the current cursor. Each update only flags rows, and the list
            // is re-read only through a later reload.
            case R.id.callslog_delete_all: {
                // For all the elements in the list, delete them
                for(int i = 0; i < adapter.getCount(); i++) {
                    deleteCallEntry((Cursor)adapter.getItem(i));
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; getActivity is still attached here.
        getActivity().unregisterReceiver(missCallReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so badge broadcasts arrive only while the fragment is in the
        // foreground.
        getActivity().registerReceiver(missCallReceiver, new IntentFilter("com.cloudphone.xwebphone.notification.missCall_and_voicemails"));
        NotificationService.init(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup our internal state.
        registerForContextMenu(getListView());
        // Pauses image loading while the list scrolls or flings, which keeps scrolling smooth.
        getListView().setOnScrollListener(new PauseOnScrollListener(AppImageLoader.getInstance(), true, true));
        // A long press or check starts an action mode, handled by SelectionModeCallback, which
        // swaps in the selection bar.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // When a checkbox is checked, the Action Mode will become available.
        getListView().setMultiChoiceModeListener(new SelectionModeCallback(this));
        // Reads the number from the hosting activity's intent; it is null when the extra is
        // absent.
        this.phoneNumber = getActivity().getIntent().getStringExtra("EXTRA_NUMBER");
        // showTab 3 selects the Missed button and 4 the Voicemail button. Every other value selects
        // In/Out.
        updateFilterSelection(this.showTab == 4?R.id.call_log_filter_voicemail:(this.showTab != 3?R.id.call_log_filter_in_out:R.id.call_log_filter_missed));
        filterInOut.setOnClickListener(new InOutFilterListener(this));
        filterMissed.setOnClickListener(new MissedFilterListener(this));
        filterVoicemail.setOnClickListener(new VoicemailFilterListener(this));
        // Checks or unchecks every row when the select-all box changes.
        selectAllBox.setOnCheckedChangeListener(new SelectAllListener(this));
        // Set the default call-to-action button for the calls Log Fragment.
        showDefaultActionBar();
    }

    /**
     * Flags one event as deleted rather than removing it, setting deleted, sync and dirty to 1.
     * Column 6 is the type: type 1 updates the call log URI matching number (column 3) and date
     * (column 9), and type 2 updates the voicemail URI matching number and timestamp (column 8).
     * Any other type updates nothing but still clears the checks.
     */
    public final void deleteCallEntry(Cursor entry) {
        ContentValues values = new ContentValues();
        values.put("deleted", Integer.valueOf(1));
        values.put("sync", Integer.valueOf(1));
        values.put("dirty", Integer.valueOf(1));
        switch(entry.getInt(6)) {
            case 1:
                getActivity().getContentResolver().update(EventsContract.CallLogEvents.CONTENT_URI,
                        values,
                        new StringBuilder("number=? AND ").append("date").append("=").append(entry.getLong(9)).toString(),
                        new String[]{String.valueOf(entry.getString(3))});
                break;
            case 2:
                getActivity().getContentResolver().update(EventsContract.VoicemailEvents.CONTENT_URI,
                        values,
                        new StringBuilder("number=? AND ").append("timestamp").append("=").append(entry.getLong(8)).toString(),
                        new String[]{String.valueOf(entry.getString(3))});
        }
        // Clears every check state, not just this entry's, which is why the delete button iterates
        // over a clone.
        getListView().getCheckedItemPositions().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves the selection UI and shows the dial button, bottom bar and tab bar.
     */
    public final void showDefaultActionBar() {
        selectionSession.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        dialFab.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Show the tab-bar
        TabsFragmentActivity host = (TabsFragmentActivity)getActivity();
        host.tabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Marks new call events as read once the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        // isAdded keeps markEventsRead from running before the fragment is attached, when
        // getActivity would be null; a false hint never marks anything.
        if(this.isAdded() && b) {
            this.markEventsRead();
        }

    }

    /**
     * Queries for events with new=1, and if there is at least one, clears the flag on both tables.
     * Call log rows get only new=0, but voicemail rows also get dirty=1, because dirty is added to
     * the same values after the first update.
     */
    public final void markEventsRead() {
        Cursor cursor = getActivity().getContentResolver().query(
                EventsContract.CallLogEvents.EVENTS_URI,
                new String[]{"events._id"},
                "new=1",
                null,
                null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int count = cursor.getCount();
                ContentValues values = new ContentValues();
                values.put("new", Integer.valueOf(0));
                getActivity().getContentResolver().update(
                        EventsContract.CallLogEvents.CONTENT_URI,
                        values,
                        "new=1",
                        null);
                // Must follow the call log update, so dirty reaches only voicemail rows.
                values.put("dirty", Integer.valueOf(1));
                getActivity().getContentResolver().update(
                        EventsContract.VoicemailEvents.CONTENT_URI,
                        values,
                        "new=1",
                        null);
            }
            // Closed whether or not any new rows were found.
            cursor.close();
        }
    }

    /**
     * Set the selected filter to the UI.
     * @param id the view id corresponding to the filter.
     */
    public final void updateFilterSelection(int id) {
        // Exactly one filter button ends up selected; any other id leaves all three as they were.
        switch(id) {
            case R.id.call_log_filter_in_out: {
                filterInOut.setSelected(true);
                filterMissed.setSelected(false);
                filterVoicemail.setSelected(false);
                break;
            }
            case R.id.call_log_filter_missed: {
                filterInOut.setSelected(false);
                filterMissed.setSelected(true);
                filterVoicemail.setSelected(false);
                break;
            }
            case R.id.call_log_filter_voicemail: {
                filterInOut.setSelected(false);
                filterMissed.setSelected(false);
                filterVoicemail.setSelected(true);
                break;
            }

        }
    }

    @Override
    public int getTabIndex() {
        return 2;
    }
}
