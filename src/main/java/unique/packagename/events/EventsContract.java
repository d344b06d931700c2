package unique.packagename.events;

import android.net.Uri;

import app.threads.ThreadsContract;

/**
 * Content URIs served by unique.packagename.db.DataProvider and the fixed-order projections read
 * by position (EventData(Cursor), ThreadData(Cursor, offset)).
 */
public final class EventsContract {

    public static final Uri BASE_URI = Uri.parse("content://com.cloudphone.xwebphone.db.provider");

    private EventsContract() {
    }

    public static final class ChatEvents {
        /** The events table itself: query, insert, update and delete. */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "events");
        /** Events joined with their threads, query only. */
        public static final Uri QUERY_URI = Uri.withAppendedPath(BASE_URI, "events_thread");
        /** One row per thread (the latest event), joined with the thread, query only. */
        public static final Uri THREADS_URI = Uri.withAppendedPath(CONTENT_URI, "events_group_by_name");
        /** Events grouped by type, number, day and pay, joined with the thread, query only. */
        public static final Uri GROUPED_URI = Uri.withAppendedPath(CONTENT_URI, "events_group_by_date");

        /** The events columns in table order; EventData(Cursor) reads them by position. */
        public static final String[] PROJECTION = {
                "events._id", "source_id", "conf_id", "number", "display_name", "gc_from", "type", "subtype",
                "timestamp", "date", "mod_timestamp", "process_timestamp", "direction", "state", "pay", "sync",
                "dirty", "priority", "new", "star", "deleted", "archived", "error", "flags", "size",
                "transferredBytes", "data_replay", "data1", "data2", "data3", "data4", "data5", "data6", "data7"
        };

        /** PROJECTION followed by the thread columns, for the URIs that join threads. */
        public static final String[] THREADS_PROJECTION = new String[PROJECTION.length + ThreadsContract.PROJECTION.length];

        static {
            System.arraycopy(PROJECTION, 0, THREADS_PROJECTION, 0, PROJECTION.length);
            System.arraycopy(ThreadsContract.PROJECTION, 0, THREADS_PROJECTION, PROJECTION.length, ThreadsContract.PROJECTION.length);
        }
    }

    /** Type 3: one-to-one chat messages. */
    public static final class FreeChatEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "messages");
    }

    /** Type 4: group chat messages and notifications. */
    public static final class GroupChatEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "groupchat");
        /** Group chat events joined with their threads, query only. */
        public static final Uri THREADS_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "groupchat_thread");
    }

    /** Type 1: calls. */
    public static final class CallLogEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "calls");
        /** Calls and voicemails (types 1 and 2). */
        public static final Uri EVENTS_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "callWithVoicemails");
    }

    /** Type 2: voicemails. */
    public static final class VoicemailEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "voicemails");
    }

    public static final class ImageEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "image");
    }

    public static final class VideoEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "video");
    }

    public static final class LocationEvents {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "location");
    }

    public static final class Audio {
        public static final Uri contentUri = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "audio");
    }

    public static final class VCards {
        public static final Uri contentUri = Uri.withAppendedPath(ChatEvents.CONTENT_URI, "contact_vcard");
    }

    /**
     * Not a table: DataProvider notifies CONTENT_URI/&lt;group number&gt;?subtype=NAME&amp;data1=..
     * when a group chat notification event is stored, and the group screens observe it.
     */
    public static final class GroupChatNotification {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "groupchat_notification");

        /** The order is fixed: the callers switch on ordinal(). */
        public enum SubType {
            NEW_GROUP(100),
            LEAVE_GROUP(101),
            DEL_MEMBER(102),
            SUBJECT_CHANGE(103),
            PHOTO_CHANGE(104),
            ADD_MEMBER(105),
            DEL_GROUP(106),
            JOIN_GROUP(107),
            ADD_ADMINS(108),
            DEL_ADMINS(109),
            DEL_YOU(110),
            VIDEO_CHANGE(111),
            EMPTY(112);

            /** The value stored in the events subtype column. */
            public final int subtype;

            SubType(int subtype) {
                this.subtype = subtype;
            }

            /** The notification kind of an events subtype, or null for an ordinary message. */
            public static SubType fromSubtype(Integer subtype) {
                if (subtype != null) {
                    for (SubType t : values()) {
                        if (t.subtype == subtype) {
                            return t;
                        }
                    }
                }
                return null;
            }
        }
    }
}
