/*
 * Hosts the info screen for one message. The message passed as "msg" is loaded by a cursor loader
 * into a list adapter that renders it, and a child fragment placed beneath shows its delivery
 * details. Messages of type 3 use the MESSAGE entry type with MessageInfoFragment; all other types
 * use GROUP_CHAT with MessageInfoFragment2. The entry type's ordinal doubles as the loader id,
 * which lets onCreateLoader map the id back to a type and choose a content URI.
 */
package app.messages.info;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.TrackedListFragment;
import app.chat.attachment.EventEntry;
import app.messages.replay.adapter.SectionReplayAdapter;

import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import java.util.Collection;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.EntryProvider;
import unique.packagename.events.entry.IEntryTypeProvider;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.loader.app.LoaderManager;

public class MessageInfoHostFragment extends TrackedListFragment implements LoaderManager.LoaderCallbacks {
    public SectionReplayAdapter entryAdapter;
    public EventData event;
    public EntryProvider.Type entryType;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is the ordinal passed to initLoader, so values()[id] recovers the type; an id
        // outside the enum range throws.
        EntryProvider.Type type = EntryProvider.Type.values()[id];
        long msgId = this.event.eventId;
        // Ordinal 1 queries free chat events and ordinal 2 queries group chat events, both limited
        // to this event's id; any other ordinal returns no loader.
        switch (type.ordinal()) {
            case 1:
                return new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION, "events._id=? ", new String[]{String.valueOf(msgId)}, null);
            case 2:
                return new CursorLoader(getActivity(), EventsContract.GroupChatEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION, "events._id=? ", new String[]{String.valueOf(msgId)}, null);
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_info_fragment, container, false);

        this.event = getArguments().getParcelable("msg");
        // Type 3 takes the single-message path, and every other type is treated as group chat.
        if (this.event.getType() == 3) {
            this.entryType = EntryProvider.Type.MESSAGE;
        } else {
            this.entryType = EntryProvider.Type.GROUP_CHAT;
        }

        // The adapter starts without a cursor; onLoadFinished supplies one.
        this.entryAdapter = new SectionReplayAdapter(getContext(), new EntryTypeProvider(this.entryType), null);
        setListAdapter(this.entryAdapter);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of starting a new one.
        getLoaderManager().initLoader(this.entryType.ordinal(), null, this);
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // replaceCursor hands back the previous cursor, which is closed here because the adapter
        // no longer holds it.
        Cursor old = this.entryAdapter.replaceCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is no longer valid.
        this.entryAdapter.setCursor(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // entryType was set in onCreateView, which runs before onViewCreated, so it is available
        // here.
        if (this.entryType.equals(EntryProvider.Type.MESSAGE)) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // message info
            Fragment fragment = new MessageInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable("msg", this.event);
            fragment.setArguments(args);
            // replace swaps out any fragment already in the container, so running this again does
            // not stack fragments.
            transaction.replace(R.id.message_info_data_container, fragment, null);
            transaction.commit();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // group chat message info
            Fragment fragment = new MessageInfoFragment2();
            Bundle args = new Bundle();
            args.putParcelable("msg", this.event);
            fragment.setArguments(args);
            transaction.replace(R.id.message_info_data_container, fragment, null);
            transaction.commit();
        }
    }

    /**
     * Supplies entries and view types to the adapter, limited to one entry type.
     */
    public static class EntryTypeProvider implements IEntryTypeProvider {
        public EntryProvider.Type type;

        public EntryTypeProvider(EntryProvider.Type type) {
            this.type = type;
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return EntryProvider.getEntries(this.type);
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.IN_THREAD;
        }

        // two view types per entry
        @Override
        public int getViewTypeCount() {
            // Each entry has two view types, so N entries give 2N view types.
            return EntryProvider.getEntries(this.type).size() * 2;
        }

        @Override
        public int getEntryIndex(Integer groupPosition, Integer childPosition, Cursor eventData) {
            // The entry index is doubled and the int in column 12 of the row is added; for
            // example, entry index 3 and a column value of 1 give 3*2+1 = 7.
            int typeIndex = EntryProvider.indexOfEntry(groupPosition, childPosition, this.type) * 2;
            return eventData.getInt(12) + typeIndex;
        }

        @Override
        public EventEntry getEntry(Integer viewType, Integer positionInTypes) {
            // Delegates to EntryProvider by view type and position; the stored entry type is not
            // used here.
            return EntryProvider.getEntry(viewType, positionInTypes);
        }
    }
}
