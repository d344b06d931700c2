/*
 * Serves an SQLite-backed content provider over three tables: events, threads and thread_params.
 * Each entry point matches the URI to a code and divides it by 100 to choose the table branch. A
 * nested switch on the exact code then sets the table or join, adds a type or _id filter, and
 * merges it with the caller's selection. Event queries hide rows with deleted=0 unless the caller
 * filters on deleted, and event inserts fill the date column through normalizeDate. Successful
 * writes call notifyChanges, which alerts the touched URI, a fixed set of contract URIs and any
 * group-chat notification URIs built from the written values. dbHelper is set in onCreate, and
 * every query, write and batch reads it afterwards.
 */
package unique.packagename.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.data.DataProviderHelper;
import app.threads.ThreadsContract;

import unique.packagename.events.EventsContract;

public class DataProvider extends ContentProvider {

    /**
     * Created in onCreate. Every method asks it for a readable or writable database, and
     * applyBatch opens its transaction on the database it returns.
     */
    public DataProviderHelper dbHelper;
    /**
     * Shared by every instance and filled once by the static block below. match returns NO_MATCH
     * (-1) for any URI that was not registered.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Prefix for the IllegalArgumentException thrown whenever a URI's code has no case in the
     * method that received it.
     */
    private static final String ERROR_MESSAGE = "Unknown URI: ";

    // URI match codes; the hundreds digit selects the table (0 events, 1 threads, 2 thread_params)
    private static final int EVENTS_DB_PATTERN = 1;
    private static final int EVENTS_DB_THREAD_PATTERN = 2;
    private static final int EVENTS_DB_PATTERN_ID = 3;
    private static final int EVENTS_DB_PATTERN_GROUP_BY = 4;
    private static final int EVENTS_DB_PATTERN_GROUP_BY_ALL = 5;
    private static final int EVENTS_DB_CALLS_PATTERN = 6;
    private static final int EVENTS_DB_CALLS_PATTERN_ID = 7;
    private static final int EVENTS_DB_MESSAGES_PATTERN = 8;
    private static final int EVENTS_DB_MESSAGES_PATTERN_ID = 9;
    private static final int EVENTS_DB_GROUP_CHAT = 10;
    private static final int EVENTS_DB_GROUP_CHAT_THREAD = 11;
    private static final int EVENTS_DB_GROUP_CHAT_PATTERN_ID = 12;
    private static final int EVENTS_DB_IMAGE_PATTERN = 13;
    private static final int EVENTS_DB_IMAGE_PATTERN_ID = 14;
    private static final int EVENTS_DB_AUDIO_PATTERN = 15;
    private static final int EVENTS_DB_AUDIO_PATTERN_ID = 16;
    private static final int EVENTS_DB_VIDEO_PATTERN = 17;
    private static final int EVENTS_DB_VIDEO_PATTERN_ID = 18;
    private static final int EVENTS_DB_LOCATION_PATTERN = 19;
    private static final int EVENTS_DB_LOCATION_PATTERN_ID = 20;
    private static final int EVENTS_DB_CONTACT_VCARD_PATTERN = 21;
    private static final int EVENTS_DB_CONTACT_VCARD_PATTERN_ID = 22;
    private static final int EVENTS_DB_VOICEMAILS_PATTERN = 23;
    private static final int EVENTS_DB_VOICEMAILS_PATTERN_ID = 24;
    private static final int EVENTS_DB_CALL_WITH_VOICEMAILS_PATTERN = 25;
    private static final int EVENTS_DB_LAST_CALLED_PATTERN = 26;
    /**
     * Worked division: 101 / 100 = 1 selects the threads branch, 201 / 100 = 2 selects
     * thread_params, and every events code from 1 to 26 gives 0.
     */
    private static final int THREADS_DB_PATTERN = 100;
    private static final int THREADS_DB_PATTERN_ID = 101;
    private static final int THREADS_DB_PATTERN_GROUP_CHAT = 102;
    private static final int THREADS_PARAMS_DB_PATTERN = 200;
    private static final int THREADS_PARAMS_DB_PATTERN_ID = 201;

    static {
        // All patterns share one authority. '#' matches only a numeric segment, so events/42 gets
        // the ID code while literal paths such as events/calls or events/events_group_by_date get
        // their own codes without clashing with it.
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events", EVENTS_DB_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events_thread", EVENTS_DB_THREAD_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/#", EVENTS_DB_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/events_group_by_date", EVENTS_DB_PATTERN_GROUP_BY);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/events_group_by_name", EVENTS_DB_PATTERN_GROUP_BY_ALL);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/calls", EVENTS_DB_CALLS_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/calls/#", EVENTS_DB_CALLS_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/messages", EVENTS_DB_MESSAGES_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/messages/#", EVENTS_DB_MESSAGES_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/groupchat", EVENTS_DB_GROUP_CHAT);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/groupchat_thread", EVENTS_DB_GROUP_CHAT_THREAD);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/groupchat/#", EVENTS_DB_GROUP_CHAT_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/image", EVENTS_DB_IMAGE_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/image/#", EVENTS_DB_IMAGE_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/audio", EVENTS_DB_AUDIO_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/audio/#", EVENTS_DB_AUDIO_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/video", EVENTS_DB_VIDEO_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/video/#", EVENTS_DB_VIDEO_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/location", EVENTS_DB_LOCATION_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/location/#", EVENTS_DB_LOCATION_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/contact_vcard", EVENTS_DB_CONTACT_VCARD_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/contact_vcard/#", EVENTS_DB_CONTACT_VCARD_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/voicemails", EVENTS_DB_VOICEMAILS_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/voicemails/#", EVENTS_DB_VOICEMAILS_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/callWithVoicemails", EVENTS_DB_CALL_WITH_VOICEMAILS_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "events/lastCalledNumber", EVENTS_DB_LAST_CALLED_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "threads", THREADS_DB_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "threads/#", THREADS_DB_PATTERN_ID);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "threads/group_chat", THREADS_DB_PATTERN_GROUP_CHAT);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "thread_params", THREADS_PARAMS_DB_PATTERN);
        uriMatcher.addURI("com.cloudphone.xwebphone.db.provider",
                "thread_params/#", THREADS_PARAMS_DB_PATTERN_ID);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper and reports success. The database itself is opened later, on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new DataProviderHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // Filter implied by the URI itself. It is combined with the deleted=0 rule below, before
        // the caller's own selection is ANDed on by the query builder.
        String finalSelection = null;
        String groupBy = null;
        // Integer division picks the table family. NO_MATCH is -1, and -1 / 100 is 0 in Java, so
        // an unknown URI lands in this events branch and is rejected by the inner default.
        switch (uriMatcher.match(uri) / 100) {
            default: {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
                // Matches the URI again to get the exact code inside the chosen family.
                switch (uriMatcher.match(uri)) {
                    case EVENTS_DB_PATTERN:
                        sqlBuilder.setTables("events");
                        break;
                    case EVENTS_DB_PATTERN_ID:
                        sqlBuilder.setTables("events");
                        // The numeric segment guaranteed by the '#' pattern becomes the _id
                        // filter, for example events/42 gives _id=42.
                        finalSelection = "_id=" + uri.getLastPathSegment();
                        break;
                    case EVENTS_DB_PATTERN_GROUP_BY:
                        // Pairs each event with the threads row whose th_number and th_type equal
                        // its number and type. The outer join keeps events that have no thread
                        // row, with NULL thread columns.
                        sqlBuilder.setTables("events LEFT OUTER JOIN threads ON (number = th_number AND type = th_type)");
                        // One result row per distinct type, number, date and pay. Because date
                        // holds the day-truncated value from normalizeDate, this folds same-day
                        // events for one number into a single row.
                        groupBy = TextUtils.join(",",
                                new String[]{"type",
                                        "number",
                                        "date",
                                        "pay"});
                        break;
                    case EVENTS_DB_PATTERN_GROUP_BY_ALL:
                        sqlBuilder.setTables("events LEFT OUTER JOIN threads ON (number = th_number AND type = th_type)");
                        // The CASE puts types 1 and 3 into group '3' and type 4 into group '4',
                        // and gives other types NULL. A type-1 row and a type-3 row with the same
                        // number and pay therefore share one group. The HAVING text rides on the
                        // group-by string, so it lands right after GROUP BY in the built SQL, and
                        // it keeps a group only when its largest timestamp is neither NULL nor 0.
                        groupBy = TextUtils.join(",", new String[]{
                                "CASE type WHEN '1' THEN '3' WHEN '3' THEN '3' WHEN '4' THEN '4' END",
                                "number", "pay",
                        }) + " HAVING MAX(timestamp)";
                        break;
                    case EVENTS_DB_CALLS_PATTERN:
                        sqlBuilder.setTables("events");
                        finalSelection = "type=1";
                        break;
                    case EVENTS_DB_MESSAGES_PATTERN:
                        sqlBuilder.setTables("events");
                        finalSelection = "type=3";
                        break;
                    case EVENTS_DB_LAST_CALLED_PATTERN:
                        sqlBuilder.setTables("events");
                        // The subquery yields the single highest _id among rows with type=1 and
                        // direction=0, so the cursor has at most one row. If no such row exists,
                        // the comparison with NULL matches nothing.
                        finalSelection = "_id= (select max(_id) from events where type=1 AND direction=0)";
                        break;
                    case EVENTS_DB_GROUP_CHAT:
                        sqlBuilder.setTables("events");
                        finalSelection = "type=4";
                        break;
                    case EVENTS_DB_GROUP_CHAT_THREAD:
                        // Same events-threads join as the grouped URIs, limited to type=4 rows and
                        // without grouping.
                        sqlBuilder.setTables("events LEFT OUTER JOIN threads ON (number = th_number AND type = th_type)");
                        finalSelection = "type=4";
                        break;
                    case EVENTS_DB_THREAD_PATTERN:
                        sqlBuilder.setTables("events LEFT OUTER JOIN threads ON (number = th_number AND type = th_type)");
                        break;
                    case EVENTS_DB_VOICEMAILS_PATTERN:
                        sqlBuilder.setTables("events");
                        finalSelection = "type=2";
                        break;
                    case EVENTS_DB_CALL_WITH_VOICEMAILS_PATTERN:
                        sqlBuilder.setTables("events");
                        finalSelection = "type in (1,2)";
                        break;
                    default:
                        // Also reached by ID and sub-type URIs such as events/calls/# or
                        // events/image, which have no query case here.
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                // hide soft-deleted rows unless the caller filters on them itself
                if (selection == null || !selection.contains("deleted")) {
                    // Example: events/calls with a null selection gets the where clause type=1 AND
                    // deleted=0, and plain events gets deleted=0.
                    if (TextUtils.isEmpty(finalSelection)) {
                        sqlBuilder.appendWhere("deleted=0");
                    } else {
                        sqlBuilder.appendWhere(finalSelection + " AND deleted=0");
                    }
                } else if (!TextUtils.isEmpty(finalSelection)) {
                    // Example: a selection of deleted=1 on events/messages leaves only type=3 in
                    // the builder, so the caller's own deleted condition decides which rows
                    // appear.
                    sqlBuilder.appendWhere(finalSelection);
                }
                // The builder ANDs its appended where with the caller's selection. The URI's
                // encoded query string is passed as the LIMIT, so a URI ending in ?20 returns at
                // most 20 rows, and a URI without a query string has no limit.
                final Cursor cursor = sqlBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, uri.getEncodedQuery());
                // Ties the cursor to the requested URI, so a notifyChange on that URI tells
                // observers of this cursor to requery.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            // thread_params branch: no soft-delete filter, no limit and no notification URI on the
            // returned cursor.
            case 2: {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
                switch (uriMatcher.match(uri)) {
                    case THREADS_PARAMS_DB_PATTERN:
                        sqlBuilder.setTables("thread_params");
                        break;
                    case THREADS_PARAMS_DB_PATTERN_ID:
                        sqlBuilder.setTables("thread_params");
                        // For thread_params/# the id filter is appended straight to the builder,
                        // because this branch keeps no separate finalSelection.
                        sqlBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                return sqlBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder, null);
            }
            // threads branch, handled like thread_params. None of its cursors register a
            // notification URI.
            case 1: {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
                switch (uriMatcher.match(uri)) {
                    case THREADS_DB_PATTERN: {
                        sqlBuilder.setTables("threads");
                        break;
                    }
                    case THREADS_DB_PATTERN_ID: {
                        sqlBuilder.setTables("threads");
                        sqlBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                    case THREADS_DB_PATTERN_GROUP_CHAT: {
                        // Each thread is joined to its thread_params rows through thread_id. A
                        // thread with no parameters still appears, with NULL parameter columns.
                        sqlBuilder.setTables("threads LEFT OUTER JOIN thread_params ON (threads._id = thread_id)");
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                return sqlBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder, null);
            }
        }
    }

    @Override
    public String getType( final Uri uri) {
        String type = null;
        // Returns null for every code without a case, including all threads and thread_params URIs
        // and the media, voicemail and thread-join event URIs.
        switch (uriMatcher.match(uri)) {
            case EVENTS_DB_PATTERN: {
                type = "vnd.android.cursor.dir/events";
                break;
            }
            case EVENTS_DB_PATTERN_ID: {
                type = "vnd.android.cursor.item/events";
                break;
            }
            case EVENTS_DB_PATTERN_GROUP_BY:
                type = "vnd.android.cursor.dir/events";
                break;
            case EVENTS_DB_PATTERN_GROUP_BY_ALL:
                type = "vnd.android.cursor.dir/events";
                break;
            case EVENTS_DB_CALLS_PATTERN:
                type = "vnd.android.cursor.dir/calls";
                break;
            case EVENTS_DB_CALLS_PATTERN_ID:
                type = "vnd.android.cursor.item/calls";
                break;
            case EVENTS_DB_MESSAGES_PATTERN:
                type = "vnd.android.cursor.dir/messages";
                break;
            case EVENTS_DB_MESSAGES_PATTERN_ID:
                type = "vnd.android.cursor.item/messages";
                break;
            case EVENTS_DB_GROUP_CHAT:
                type = "vnd.android.cursor.dir/messages";
                break;
            case EVENTS_DB_GROUP_CHAT_PATTERN_ID:
                type = "vnd.android.cursor.item/messages";
                break;
        }
        return type;
    }


    @Override
    public Uri insert( final Uri uri,  final ContentValues values) {
        // Same split by hundreds as in query. An unregistered URI again falls to the events branch
        // and is rejected there.
        switch (uriMatcher.match(uri) / 100) {
            default: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Runs before any case forces a type, so it only sees the caller's type value. It
                // reads timestamp from values and writes date back into the same ContentValues.
                normalizeDate(values);
                long id;
                // Extra URIs to notify besides the inserted row. Only the group-chat case fills
                // it.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                switch (uriMatcher.match(uri)) {
                    case EVENTS_DB_PATTERN: {
                        id = db.insert("events", null, values);
                        break;
                    }
                    case EVENTS_DB_CALLS_PATTERN: {
                        // Overwrites any type the caller sent, so rows inserted through
                        // events/calls always get type 1.
                        values.put("type", 1);
                        id = db.insert("events", null, values);
                        break;
                    }
                    case EVENTS_DB_MESSAGES_PATTERN: {
                        values.put("type", 3);
                        id = db.insert("events", null, values);
                        break;
                    }
                    case EVENTS_DB_GROUP_CHAT:{
                        values.put("type", 4);
                        id = db.insert("events", null, values);
                        // Decodes the integer subtype column into the enum. A null result means no
                        // notification URI is built for this insert.
                        EventsContract.GroupChatNotification.SubType type = EventsContract.GroupChatNotification.SubType.fromSubtype(values.getAsInteger("subtype"));
                        if (type != null) {
                            Uri.Builder builder = EventsContract.GroupChatNotification.CONTENT_URI.buildUpon();
                            // The URI is the notification base plus the group's number as a path
                            // segment and the subtype name as a query parameter.
                            builder.appendPath(values.getAsString("number"));
                            builder.appendQueryParameter("subtype", type.name());
                            // Only SUBJECT_CHANGE, which also carries data2, and PHOTO_CHANGE
                            // produce an extra URI on insert. Other subtypes insert the row and
                            // notify only the standard URIs.
                            switch (type) {
                                case SUBJECT_CHANGE: {
                                    builder.appendQueryParameter("data2", values.getAsString("data2"));
                                    uris.add(builder.build());
                                    break;
                                }
                                case PHOTO_CHANGE: {
                                    uris.add(builder.build());
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Media, location and vCard rows keep whatever type the caller put in values.
                    // Nothing is forced here.
                    case EVENTS_DB_IMAGE_PATTERN:
                    case EVENTS_DB_AUDIO_PATTERN:
                    case EVENTS_DB_VIDEO_PATTERN:
                    case EVENTS_DB_LOCATION_PATTERN:
                    case EVENTS_DB_CONTACT_VCARD_PATTERN:{
                        id = db.insert("events", null, values);
                        break;
                    }
                    case EVENTS_DB_VOICEMAILS_PATTERN: {
                        values.put("type", 2);
                        // Second pass after type is set to 2. The first call may have stored a
                        // midnight-truncated date, and this call overwrites it with the exact
                        // timestamp.
                        normalizeDate(values);
                        id = db.insert("events", null, values);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                // SQLiteDatabase.insert reports failure as -1 rather than throwing, so the failure
                // is turned into an exception here, and no notifications are sent for it.
                if (-1 == id) {
                    throw new SQLiteException("Insert error:" + uri);
                }
                // The new row id is appended to the request URI, for example events/calls with id
                // 42 gives events/calls/42. Observers are alerted on that URI and on the
                // group-chat URIs collected above.
                final Uri notifyUri = Uri.withAppendedPath(uri, Long.toString(id));
                notifyChanges(notifyUri, uris);
                return notifyUri;
            }
            case 2: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case THREADS_PARAMS_DB_PATTERN: {
                        // Only thread_params itself accepts inserts. thread_params/# falls through
                        // to the throw below.
                        long result = db.insert("thread_params", null, values);
                        if (-1 == result) {
                            throw new SQLiteException("insertIntoThreadParams error:" + uri);
                        }
                        // As for events, the returned and notified URI is the request URI plus the
                        // new row id.
                        final Uri uriNotify = Uri.withAppendedPath(uri, Long.toString(result));
                        notifyChanges(uriNotify, null);
                        return uriNotify;
                    }
                }
                throw new IllegalArgumentException(ERROR_MESSAGE + uri);
            }
            case 1: {
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case THREADS_DB_PATTERN: {
                        // Inserts into threads are returned but notifyChanges is not called for
                        // them.
                        long id = db.insert("threads", null, values);
                        if (-1 == id) {
                            throw new SQLiteException("insertIntoThread error:" + uri);
                        }
                        return Uri.withAppendedPath(uri, Long.toString(id));
                    }
                }
                // Reached by threads/# and threads/group_chat, which take no inserts.
                throw new IllegalArgumentException(ERROR_MESSAGE + uri);
            }
        }
    }

    @Override
    public int bulkInsert( final Uri uri,  ContentValues[] values) {
        // Only the plain events URI is accepted. Every other URI, including typed ones such as
        // events/calls, throws.
        if (uriMatcher.match(uri) == EVENTS_DB_PATTERN) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One transaction for the whole array. If any insert throws, endTransaction runs
            // without the success mark and every row is rolled back.
            db.beginTransaction();
            ArrayList<Long> ids = new ArrayList<Long>(values.length);
            try {
                for (ContentValues val : values) {
                    // Each row gets its date filled from its own timestamp and type before insert.
                    normalizeDate(val);
                    ids.add(db.insert("events", null, val));
                }
                // Reached only when the loop finishes. A row that fails to insert returns -1 here
                // without throwing, so it does not stop the commit.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Only the request URI is notified here, not the contract URIs that notifyChanges
            // covers.
            getContext().getContentResolver().notifyChange(uri, null);
            // Reports the number of rows supplied, even if some inserts returned -1.
            return values.length;
        } else {
            throw new IllegalArgumentException(ERROR_MESSAGE + uri);
        }
    }

    // Voicemails keep the exact timestamp as date, other events are truncated to the start of the day
    public final void normalizeDate(final ContentValues values) {
        // Expects timestamp in milliseconds since the epoch, the unit Date and Calendar use.
        long date = values.getAsLong("timestamp");
        // A zero or negative timestamp leaves date as the caller supplied it.
        if (date > 0) {
            // Comparing from the Integer side returns false when type is absent, so values without
            // a type take the truncation path.
            if (Integer.valueOf(2).equals(values.getAsInteger("type"))) {
                values.put("date", date);
            } else {
                // Truncates in the device's default time zone. For example, a timestamp at
                // 14:35:10.250 local time becomes 00:00:00.000 of that same local day.
                Calendar cal = Calendar.getInstance();
                Date dt = new Date(date);
                cal.setTime(dt);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                values.put("date", cal.getTimeInMillis());
            }
        }
    }

    @Override
    public int delete( final Uri uri,  String selection,  String[] selectionArgs) {
        String finalSelection = null;
        String tableName = null;
        // Same three-way split as query and insert. Deletes remove rows outright. Nothing here
        // sets the deleted column that query filters on.
        switch (uriMatcher.match(uri) / 100) {
            default: {
                tableName = "events";
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case EVENTS_DB_PATTERN: {
                        break;
                    }
                    case EVENTS_DB_PATTERN_ID: {
                        // The column is qualified with the table name, so the clause reads
                        // events._id=<segment> for events/#.
                        finalSelection = "events._id=" + uri.getLastPathSegment();
                        break;
                    }
                    case EVENTS_DB_GROUP_CHAT: {
                        finalSelection = "type=4";
                        break;
                    }
                    case EVENTS_DB_GROUP_CHAT_PATTERN_ID: {
                        finalSelection = "events._id=" + uri.getLastPathSegment();
                        break;
                    }
                    // Every typed ID URI deletes by _id alone. The type in the path is not added
                    // to the filter.
                    case EVENTS_DB_IMAGE_PATTERN_ID:
                    case EVENTS_DB_AUDIO_PATTERN_ID:
                    case EVENTS_DB_VIDEO_PATTERN_ID:
                    case EVENTS_DB_LOCATION_PATTERN_ID:
                    case EVENTS_DB_CONTACT_VCARD_PATTERN_ID:
                    case EVENTS_DB_VOICEMAILS_PATTERN_ID:
                    case EVENTS_DB_CALLS_PATTERN_ID: {
                        finalSelection = "events._id="
                                + uri.getLastPathSegment();
                        break;
                    }
                    case EVENTS_DB_CALLS_PATTERN: {
                        finalSelection = "type=1";
                        break;
                    }
                    case EVENTS_DB_MESSAGES_PATTERN: {
                        finalSelection = "type=3";
                        break;
                    }
                    case EVENTS_DB_MESSAGES_PATTERN_ID: {
                        finalSelection = "events._id=" + uri.getLastPathSegment();
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                int result;
                // With no caller selection the URI filter is used alone. A null finalSelection, as
                // for plain events, makes db.delete remove every row in the table.
                if (TextUtils.isEmpty(selection)) {
                    result = db.delete(tableName, finalSelection, selectionArgs);
                } else {
                    if (TextUtils.isEmpty(finalSelection)) {
                        result = db.delete(tableName, selection, selectionArgs);

                    } else {
                        // Example: events/calls with the selection number=? becomes type=1 AND
                        // (number=?). The parentheses keep an OR inside the caller's text from
                        // widening past the type filter.
                        selection = TextUtils.join(" AND ",
                                new String[]{finalSelection, "(" + selection + ")"});
                        result = db.delete(tableName, selection, selectionArgs);

                    }
                }
                // Observers are alerted only when at least one row went away.
                if (result > 0) {
                    notifyChanges(uri, null);
                }
                return result;
            }
            case 2: {
                // thread_params deletes follow the same filter-combining rules as events.
                tableName = "thread_params";
                int result = 0;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case THREADS_PARAMS_DB_PATTERN: {
                        break;
                    }
                    case THREADS_PARAMS_DB_PATTERN_ID: {
                        finalSelection = "thread_params._id=" + uri.getLastPathSegment();
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);

                }
                // Without a caller selection, thread_params itself deletes every row, and
                // thread_params/# deletes only that id.
                if (TextUtils.isEmpty(selection)) {
                    result = db.delete(tableName, finalSelection, selectionArgs);
                } else {
                    if (TextUtils.isEmpty(finalSelection)) {
                        result = db.delete(tableName, selection, selectionArgs);
                    } else {
                        selection = TextUtils.join(" AND ",
                                new String[]{finalSelection, "(" + selection + ")"});
                        result = db.delete(tableName, selection, selectionArgs);
                    }
                }
                if (result > 0) {
                    notifyChanges(uri, null);
                }
                return result;
            }
            case 1: {
                // threads deletes follow the same pattern. Deleting a thread does nothing to its
                // thread_params rows in this code.
                tableName = "threads";
                int result = 0;
                final SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                    case THREADS_DB_PATTERN: {
                        break;
                    }
                    case THREADS_DB_PATTERN_ID: {
                        finalSelection = "threads._id=" + uri.getLastPathSegment();
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                if (TextUtils.isEmpty(selection)) {
                    result = db.delete(tableName, finalSelection, selectionArgs);
                } else {
                    if (TextUtils.isEmpty(finalSelection)) {
                        result = db.delete(tableName, selection, selectionArgs);
                    } else {
                        // Example: threads/7 with the selection th_type=? becomes threads._id=7
                        // AND (th_type=?).
                        selection = TextUtils.join(" AND ",
                                new String[]{finalSelection, "(" + selection + ")"});
                        result = db.delete(tableName, selection, selectionArgs);
                    }
                }
                if (result > 0) {
                    notifyChanges(uri, null);
                }
                return result;
            }
        }
    }

    @Override
    public int update( final Uri uri,  final ContentValues values,  String where,  String[] whereArgs) {
        SQLiteDatabase db;
        int result;
        // Splits on code / 100 as the other methods do. Each case below builds its own where
        // clause instead of sharing the merge used in delete.
        switch (uriMatcher.match(uri) / 100) {
            //for events db
            default: {
                db = dbHelper.getWritableDatabase();
                String path;
                // Extra notification URIs. Only the group-chat ID case fills it.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                switch (uriMatcher.match(uri)) {
                    case EVENTS_DB_PATTERN: {
                        // Plain events passes the caller's where and arguments through unchanged.
                        // A null where updates every row.
                        result = db.update("events", values, where, whereArgs);
                        break;
                    }
                    case EVENTS_DB_PATTERN_ID:
                    case EVENTS_DB_IMAGE_PATTERN_ID:
                    case EVENTS_DB_AUDIO_PATTERN_ID:
                    case EVENTS_DB_VIDEO_PATTERN_ID:
                    case EVENTS_DB_LOCATION_PATTERN_ID:
                    case EVENTS_DB_CONTACT_VCARD_PATTERN_ID:{
                        // The id segment from the URI, concatenated into the clause.
                        path = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update("events", values,
                                            "events._id=" + path, null);

                        } else {
                            result =
                                    db.update("events", values,
                                            "events._id=" + path
                                                    + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_CALLS_PATTERN: {
                        if (TextUtils.isEmpty(where)) {
                            // With no caller where, the type is passed as a bound argument. Any
                            // whereArgs the caller sent are dropped in this path.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type=?",
                                            new String[]{Integer.toString(1)});
                        } else {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type=1 and " + where,
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_CALLS_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(where)) {
                            // Example: events/calls/9 with an empty where runs events._id=? AND
                            // type=? with the arguments 9 and 1.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=? AND type=?",
                                            new String[]{path, Integer.toString(1)});
                        } else {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=" + path + " and type=" + 1 + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_MESSAGES_PATTERN: {
                        if (TextUtils.isEmpty(where)) {
                            // Same pattern as calls, using type 3 for the message URIs.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type=?",
                                            new String[]{Integer.toString(3)});

                        } else {
                            result =
                                    db.update("events",
                                            values,
                                            "type=3 and " + where,
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_MESSAGES_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=? AND type=?",
                                            new String[]{path, Integer.toString(3)});
                        } else {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=" + path + " and type=" + 3 + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_GROUP_CHAT: {
                        if (TextUtils.isEmpty(where)) {
                            // Same pattern, using type 4 for the group-chat URIs.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type=?",
                                            new String[]{Integer.toString(4)});

                        } else {
                            result =
                                    db.update("events",
                                            values,
                                            "type=4 and " + where,
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_GROUP_CHAT_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=? AND type=?",
                                            new String[]{path, Integer.toString(4)});
                        } else {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=" + path + " and type=" + 4 + " and (" + where + ")",
                                            whereArgs);
                        }
                        // The notification URI is built from the written ContentValues, not read
                        // back from the row, so subtype, number, gc_from and direction must be in
                        // values for it to carry them.
                        EventsContract.GroupChatNotification.SubType type = EventsContract.GroupChatNotification.SubType.fromSubtype(values.getAsInteger("subtype"));
                        if (type != null) {
                            Uri.Builder builder = EventsContract.GroupChatNotification.CONTENT_URI.buildUpon();
                            builder.appendPath(values.getAsString("number"));
                            builder.appendQueryParameter("subtype", type.name());
                            // Every group-chat update notification carries gc_from, whatever the
                            // subtype.
                            builder.appendQueryParameter("gc_from", values.getAsString("gc_from"));
                            switch (type) {
                                case NEW_GROUP:
                                    builder.appendQueryParameter("data2", values.getAsString("data2"));
                                    builder.appendQueryParameter("error", values.getAsString("error"));
                                    // falls through to add the sender
                                case LEAVE_GROUP:
                                case JOIN_GROUP:
                                    // A direction of 1 puts gc_from into data1. Any other
                                    // direction puts the literal me there.
                                    if (values.getAsInteger("direction") == 1) {
                                        builder.appendQueryParameter("data1", values.getAsString("gc_from"));
                                    } else {
                                        builder.appendQueryParameter("data1", "me");
                                    }
                                    uris.add(builder.build());
                                    break;
                                case DEL_MEMBER:
                                case ADD_MEMBER:
                                case ADD_ADMINS:
                                case DEL_ADMINS:
                                    // Membership and admin changes copy the caller's data1 value
                                    // into the URI.
                                    builder.appendQueryParameter("data1", values.getAsString("data1"));
                                    uris.add(builder.build());
                                    break;
                                case PHOTO_CHANGE:
                                    // A photo change only produces a URI when direction is 1.
                                    if (values.getAsInteger("direction") == 1) {
                                        uris.add(builder.build());
                                    }
                                    break;
                                // DEL_YOU adds the URI with only the number, subtype and gc_from
                                // parameters.
                                case DEL_YOU:
                                    uris.add(builder.build());
                                    break;
                                // Any other subtype leaves uris unchanged, so only the standard
                                // URIs are notified.
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case EVENTS_DB_VOICEMAILS_PATTERN: {
                        if (TextUtils.isEmpty(where)) {
                            // Same pattern, using type 2 for the voicemail URIs.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type=?",
                                            new String[]{Integer.toString(2)});

                        } else {
                            result =
                                    db.update("events",
                                            values,
                                            "type=2 and " + where,
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_VOICEMAILS_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=? AND type=?",
                                            new String[]{path, Integer.toString(2)});
                        } else {
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "events._id=" + path + " and type=" + 2 + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    case EVENTS_DB_CALL_WITH_VOICEMAILS_PATTERN: {
                        if (TextUtils.isEmpty(where)) {
                            // Restricts the update to type 1 and type 2 rows, the same pair the
                            // matching query URI selects.
                            result =
                                    db.update(
                                            "events",
                                            values,
                                            "type in (?,?)",
                                            new String[]{Integer.toString(1), Integer.toString(2)});
                        } else {
                            result =
                                    db.update("events",
                                            values,
                                            "type in (1,2) and " + where,
                                            whereArgs);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                // Notifications, including the group-chat URIs built above, go out only if at
                // least one row changed. An update that matched nothing stays silent.
                if (result > 0) {
                    notifyChanges(uri, uris);
                }
                return result;
            }
            //for thread params db
            case 2: {
                db = dbHelper.getWritableDatabase();
                String path;
                switch (uriMatcher.match(uri)) {
                    case THREADS_PARAMS_DB_PATTERN: {
                        // Passed through unchanged, so a null where updates every thread_params
                        // row.
                        result =
                                db.update("thread_params", values, where, whereArgs);
                        break;
                    }
                    case THREADS_PARAMS_DB_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        // Same id-plus-parenthesised-where rule as the events ID cases, applied to
                        // thread_params.
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update("thread_params", values,
                                            "thread_params._id=" + path, null);

                        } else {
                            result =
                                    db.update("thread_params", values,
                                            "thread_params._id=" + path
                                                    + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                if (result > 0) {
                    notifyChanges(uri, null);
                }
                return result;
            }
            //for threads db
            case 1: {
                db = dbHelper.getWritableDatabase();
                String path;
                switch (uriMatcher.match(uri)) {
                    case THREADS_DB_PATTERN: {
                        // Passed through unchanged, so a null where updates every threads row.
                        result =
                                db.update("threads", values, where, whereArgs);
                        break;
                    }
                    case THREADS_DB_PATTERN_ID: {
                        path = uri.getLastPathSegment();
                        // Same id-plus-parenthesised-where rule, applied to threads.
                        if (TextUtils.isEmpty(where)) {
                            result =
                                    db.update("threads", values,
                                            "threads._id=" + path, null);

                        } else {
                            result =
                                    db.update("threads", values,
                                            "threads._id=" + path
                                                    + " and (" + where + ")",
                                            whereArgs);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException(ERROR_MESSAGE + uri);
                }
                if (result > 0) {
                    notifyChanges(uri, null);
                }
                return result;
            }
        }
    }

    @Override
    public ContentProviderResult[] applyBatch( ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final int numOperations = operations.size();
        // One result slot per operation. The array is passed to each operation so that later
        // operations can back-reference the ids or counts of earlier ones.
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The operations call back into this provider's insert, update and delete, which take
        // their database from the same dbHelper. Change notifications from those calls are sent as
        // each operation runs, before this transaction commits.
        db.beginTransaction();
        try {
            int i = 0;
            for (ContentProviderOperation operation : operations) {
                // Each operation's outcome is stored in its slot in list order.
                results[i++] = operation.apply(this, results, i);
            }
            // Reached only after every operation succeeded. Without this mark, endTransaction
            // rolls back all the work in the batch.
            db.setTransactionSuccessful();
        } catch ( OperationApplicationException e) {
            // The transaction is rolled back, and the caller learns that the batch failed.
            e.getLocalizedMessage();
            throw e;
        } finally {
            // Runs on success and on failure alike, committing or rolling back and releasing the
            // transaction.
            db.endTransaction();
        }
        return results;

    }

    /**
     * Alerts the given URI, then seven fixed contract URIs, so lists built on those URIs refresh
     * after any write. It ends with each extra URI in the list. A null or empty list sends only
     * the fixed set.
     */
    public void notifyChanges( final Uri uri,  List<Uri> uris) {
        getContext().getContentResolver().notifyChange(uri, null);
        // These contract URIs are notified whichever table was written, including threads and
        // thread_params.
        getContext().getContentResolver().notifyChange(EventsContract.FreeChatEvents.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(EventsContract.ChatEvents.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(EventsContract.GroupChatEvents.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(EventsContract.GroupChatEvents.THREADS_URI, null);
        getContext().getContentResolver().notifyChange(EventsContract.ChatEvents.THREADS_URI, null);
        getContext().getContentResolver().notifyChange(EventsContract.ChatEvents.GROUPED_URI, null);
        getContext().getContentResolver().notifyChange(ThreadsContract.CONTENT_URI, null);
        // Extra URIs are sent one by one after the fixed set, in list order.
        if(uris!=null&&uris.size()>0){
            Iterator<Uri> iterator=uris.iterator();
            while(iterator.hasNext()){
                getContext().getContentResolver().notifyChange(iterator.next(), null);
            }
        }
    }

}
