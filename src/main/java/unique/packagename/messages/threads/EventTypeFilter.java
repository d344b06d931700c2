/*
 * Defines the query setups for listing chat threads, chat attachments and voicemail. Each constant
 * holds a title string resource, an entry provider, a content URI, a projection, a where clause
 * and an optional builder for selection args. A caller runs the query from these fields, then asks
 * the provider which entry and view-type index fits each cursor row. The nested providers fill
 * static LinkedHashMaps once, when their class loads, so every constant built with the same
 * provider class uses the same entry objects. The attachment constants need a Bundle whose
 * "number" key fills the one ? in their where clause.
 */
package unique.packagename.messages.threads;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import app.chat.attachment.EventEntry;
import app.chat.attachment.FileAttachmentAdapter;
import app.chat.attachment.LinkGalleryBinder;
import app.chat.attachment.ThreadRowBinder;
import app.chat.attachment.ThreadsRowAdapter;
import app.chat.attachment.VoicemailEntry;

import unique.packagename.events.EventsContract;
import unique.packagename.events.entry.IEntryTypeProvider;

public enum EventTypeFilter {
    /**
     * Keeps thread rows of type 3 or 4 that also have th_archive set to 1; the clause has no
     * placeholder, so no args builder is given.
     */
    ARCHIVED(R.string.archive_chat_tittle, new ChatTypeProvider(),
            EventsContract.ChatEvents.THREADS_URI, EventsContract.ChatEvents.THREADS_PROJECTION,
            "type in (3,4) AND th_archive =1", null),
    /**
     * Uses only type 4, matching GroupChatTypeProvider, whose map holds key 4 alone.
     */
    GROUP_CHAT(R.string.forward_tab_gc, new GroupChatTypeProvider(),
            EventsContract.ChatEvents.THREADS_URI, EventsContract.ChatEvents.THREADS_PROJECTION,
            "type = 4", null),
    /**
     * Same types as ARCHIVED but with no archive condition, so archived threads are listed here as
     * well.
     */
    RECENT(R.string.forward_tab_recent, new ChatTypeProvider(),
            EventsContract.ChatEvents.THREADS_URI, EventsContract.ChatEvents.THREADS_PROJECTION,
            "type in (3,4)", null),
    /**
     * Reads free-chat events whose number equals the thread's number and whose subtype is 6, shown
     * through the file attachment entry.
     */
    FILE_ATTACHMENTS_FREE_CHAT(R.string.media_links_docs, new FileAttachmentsTypeProvider(),
            EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
            "number=? AND subtype = 6",
            new SelectionArgsProvider() {

                @Override
                public String[] getArgs(Bundle threadExtras) {
                    // The array has one element because the where clause has exactly one ? to
                    // bind.
                    return new String[]{threadExtras.getString("number")};
                }
            }),

    /**
     * Same filter as the free-chat file variant, run against the group-chat events URI.
     */
    FILE_ATTACHMENTS_GROUP_CHAT(R.string.media_links_docs, new FileAttachmentsTypeProvider(),
            EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
            "number=? AND subtype = 6",
            new SelectionArgsProvider() {

                @Override
                public String[] getArgs(Bundle threadExtras) {
                    return new String[]{threadExtras.getString("number")};
                }
            }),


    /**
     * Subtype 7 rows of a free-chat thread, shown through the link gallery entry.
     */
    LINK_ATTACHMENTS_FREE_CHAT(R.string.media_links_docs, new LinkAttachmentsTypeProvider(),
            EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
            "number=? AND subtype = 7",
            new SelectionArgsProvider() {

                @Override
                public String[] getArgs(Bundle threadExtras) {
                    return new String[]{threadExtras.getString("number")};
                }
            }),

    /**
     * Subtype 7 rows of a group-chat thread.
     */
    LINK_ATTACHMENTS_GROUP_CHAT(R.string.media_links_docs, new LinkAttachmentsTypeProvider(),
            EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
            "number=? AND subtype = 7",
            new SelectionArgsProvider() {

                @Override
                public String[] getArgs(Bundle threadExtras) {
                    return new String[]{threadExtras.getString("number")};
                }
            }),

    /**
     * A null where clause and no args builder mean every row under the voicemail URI is returned.
     */
    VOICEMAIL(R.string.call_voicemail_displayname, new VoicemailTypeProvider(),
            EventsContract.VoicemailEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
            null, null);

    /**
     * Has one entry, so getViewTypeCount returns 1 from the map size; getEntry and getEntryIndex
     * ignore their arguments and return that entry and index 0 for any row.
     */
    public static class VoicemailTypeProvider implements IEntryTypeProvider {
        public final static LinkedHashMap<Integer, EventEntry> typeMap = new LinkedHashMap<Integer, EventEntry>();
        public final static VoicemailEntry voicemailType = new VoicemailEntry();

        static {
            typeMap.put(2, voicemailType);
        }

        @Override
        public int getViewTypeCount() {
            return typeMap.size();
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subtype) {
            return voicemailType;
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return typeMap.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public int getEntryIndex(Integer type, Integer subtype, Cursor c) {
            return 0;
        }
    }

    /**
     * getEntry ignores type and subtype, so key 3 in the map only feeds getEntries; the view-type
     * count is fixed at 1 to match that single entry.
     */
    public static class LinkAttachmentsTypeProvider implements IEntryTypeProvider {
        public final static LinkedHashMap<Integer, EventEntry> typeMap = new LinkedHashMap<Integer, EventEntry>();
        public final static LinkGalleryBinder linkType = new LinkGalleryBinder();

        static {
            typeMap.put(3, linkType);
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subtype) {
            return linkType;
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return typeMap.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public int getEntryIndex(Integer type, Integer subtype, Cursor c) {
            return 0;
        }
    }

    /**
     * Works like LinkAttachmentsTypeProvider, but with the file attachment entry.
     */
    public static class FileAttachmentsTypeProvider implements IEntryTypeProvider {
        public final static LinkedHashMap<Integer, EventEntry> typeMap = new LinkedHashMap<Integer, EventEntry>();
        public final static FileAttachmentAdapter fileType = new FileAttachmentAdapter();

        static {
            typeMap.put(3, fileType);
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subtype) {
            return fileType;
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return typeMap.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public int getEntryIndex(Integer type, Integer subtype, Cursor c) {
            return 0;
        }
    }

    /**
     * Maps thread type 3 and type 4 to their row binders; getEntry returns null for any other
     * type.
     */
    public static class ChatTypeProvider implements IEntryTypeProvider {
        public final static LinkedHashMap<Integer, EventEntry> typeMap = new LinkedHashMap<Integer, EventEntry>();
        public final static List<Integer> typeIds;

        static {
            typeMap.put(3, new ThreadRowBinder());
            typeMap.put(4, new ThreadsRowAdapter());
            // Built after both puts, so the list keeps insertion order, with type 3 at index 0 and
            // type 4 at index 1; building it earlier would give an empty list.
            typeIds = new ArrayList<Integer>(typeMap.keySet());
        }

        @Override
        public int getViewTypeCount() {
            return typeMap.size();
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subtype) {
            return typeMap.get(type);
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return typeMap.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public int getEntryIndex(Integer type, Integer subtype, Cursor c) {
            // Turns a type into a view-type index in the range from 0 to getViewTypeCount() minus
            // 1; for example, type 4 gives 1, and a type outside the map, such as 2, gives -1.
            return typeIds.indexOf(type);
        }
    }

    /**
     * Knows type 4 only: it gives index 0 and the group row entry, while type 3 gives a null entry
     * and index -1.
     */
    public static class GroupChatTypeProvider implements IEntryTypeProvider {
        public final static LinkedHashMap<Integer, EventEntry> typeMap = new LinkedHashMap<Integer, EventEntry>();
        public final static List<Integer> typeIds;

        static {
            typeMap.put(4, new ThreadsRowAdapter());
            typeIds = new ArrayList<Integer>(typeMap.keySet());
        }

        @Override
        public int getViewTypeCount() {
            return typeMap.size();
        }

        @Override
        public EventEntry getEntry(Integer type, Integer subtype) {
            return typeMap.get(type);
        }

        @Override
        public Collection<EventEntry> getEntries() {
            return typeMap.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public int getEntryIndex(Integer type, Integer subtype, Cursor c) {
            return typeIds.indexOf(type);
        }
    }

    /**
     * titleId, provider and where are final, but uri, projection and argsProvider are public and
     * reassignable, and any change reaches every user of the constant, since each enum constant
     * exists once.
     */
    public final int titleId;
    public final IEntryTypeProvider provider;
    public Uri uri;
    public String[] projection;
    public final String where;
    public SelectionArgsProvider argsProvider;

    /**
     * Parameters come in the order used by each constant: title resource, provider, URI,
     * projection, where clause, args builder.
     */
    EventTypeFilter(int name, IEntryTypeProvider typeProvider, Uri url, String[] proj, String where, SelectionArgsProvider argsProvider) {
        this.titleId = name;
        this.provider = typeProvider;
        this.uri = url;
        this.projection = proj;
        this.where = where;
        this.argsProvider = argsProvider;
    }

    /**
     * Builds the selection args from a thread's extras; the result must hold one value per ? in
     * the matching where clause.
     */
    public interface SelectionArgsProvider {
        String[] getArgs(Bundle threadExtras);
    }
}
