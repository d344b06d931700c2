/*
 * Models one conversation thread as a parcelable record: a row id that is -1 until stored, number,
 * type, name, flags, and a map of extra th_data columns. Records are built from parcels, JSON,
 * events, contacts or a cursor whose first fourteen columns from an offset hold the thread. They
 * are turned back into ContentValues for the threads content provider. sync finds the row by id,
 * or else by number and type, then inserts, updates or deletes it and records the row id that
 * subclasses rely on after calling it.
 */
package unique.packagename.events.data.thread;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatra.contacts.Contact;

import app.util.StringHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.threads.ThreadsContract;

import org.json.JSONObject;

import unique.packagename.events.data.EventData;

/**
 * equals and hashCode cover only number, type, name, isArchived and data. When sync finds a row by
 * number and type, it uses equals to skip writes, so a change to any other field alone is not
 * written there.
 */
public class ThreadData implements Parcelable {
    public static final Creator<ThreadData> CREATOR =
            new Creator<ThreadData>() {
                public ThreadData createFromParcel(Parcel in) {
                    return new ThreadData(in);
                }

                public ThreadData[] newArray(int size) {
                    return new ThreadData[size];
                }
            };
    /**
     * -1 means there is no provider row yet. sync sets this field after a lookup or insert, and
     * later syncs then go straight to that row.
     */
    public long id = -1;
    public String number;
    public int type;
    public String name;
    /**
     * Holds th_data1 to th_data6 values; each entry becomes a content-values column of the same
     * name.
     */
    public Map<String, String> data = new HashMap<>();
    public Operation operation = Operation.INSERT_OR_UPDATE;
    public boolean isArchived = false;
    public boolean isSync = false;
    public boolean isSyncFinished = false;
    public String lastModifyDate = "";
    /**
     * When false, buildContentValues leaves out the sync-finished and last-modify columns;
     * toContentValues always writes them.
     */
    public boolean syncFieldsEnabled = true;

    //STATIC METHODS
    public static ThreadData createFromContact(EventData eventData, Contact contact) {
        ThreadData data = new ThreadData(eventData, contact.name, contact.sortKey, null);
        data.isSyncFinished = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(String.valueOf(eventData.timestamp)));
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
        data.lastModifyDate = sdf.format(calendar.getTime());
        data.syncFieldsEnabled = false;
        return data;
    }

    //NON-SERVICE METHODS
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("th_number", number);
        values.put("th_type", type);
        values.put("th_name", name);
        values.put("th_archive", isArchived);
        values.put("th_sync", isSync);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        values.put("th_sync_finished", isSyncFinished);
        values.put("th_last_modify_date", lastModifyDate);
        return values;
    }

    /**
     * sync passes in the number and type it was given, which may differ from this object's fields.
     */
    public final ContentValues buildContentValues(String number, int mimeType) {
        ContentValues values = new ContentValues();
        values.put("th_number", number);
        values.put("th_type", mimeType);
        values.put("th_name", name);
        values.put("th_archive", isArchived);
        values.put("th_sync", isSync);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        if (syncFieldsEnabled) {
            values.put("th_sync_finished", isSyncFinished);
            values.put("th_last_modify_date", lastModifyDate);
        }

        return values;
    }

    /**
     * Targets the row by id, so it only points at a real row after id has been set.
     */
    public ContentProviderOperation createUpdateOperation() {
        ContentProviderOperation.Builder b =
                ContentProviderOperation.newUpdate(
                        Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(id)));
        b.withValues(toContentValues());
        return b.build();
    }

    //OVERRIDDEN METHODS
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThreadData that = (ThreadData) o;

        if (type != that.type) {
            return false;
        }
        if (isArchived != that.isArchived) {
            return false;
        }
        if (number != null ? !number.equals(that.number) : that.number != null) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        return data != null ? data.equals(that.data) : that.data == null;
    }

    /**
     * Built from the same fields as equals, so equal objects give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (isArchived ? 1 : 0);
        return result;
    }

    //INNER CLASSES/INTERFACES
    public enum Operation {
        ONLY_INSERT,
        INSERT_OR_UPDATE
    }

    public ThreadData() {
    }

    public ThreadData(String name, String number, int type) {
        this.number = number;
        this.type = type;
        this.name = name;
    }

    /**
     * isSync, syncFieldsEnabled and operation are not in the parcel, so they return to their
     * defaults after a round trip.
     */
    public ThreadData(Parcel in) {
        id = in.readLong();
        number = in.readString();
        type = in.readInt();
        isArchived = in.readInt() == 1;
        name = in.readString();
        int dataSize = in.readInt();

        for (int i = 0; i < dataSize; i++) {
            String key = in.readString();
            String value = in.readString();
            data.put(key, value);
        }

        isSyncFinished = in.readInt() == 1;
        lastModifyDate = in.readString();
    }

    /**
     * thl gives type 3 and thg gives type 4. When both are present, thg wins because it is read
     * last; with neither, number stays null and type stays 0.
     */
    public ThreadData(JSONObject jsReceiver) {
        if (jsReceiver.has("thl")) {
            number = jsReceiver.optString("thl");
            type = 3;
        }

        if (jsReceiver.has("thg")) {
            number = jsReceiver.optString("thg");
            type = 4;
        }

        isArchived = jsReceiver.optInt("fa") == 1;
    }

    /**
     * Reads columns offset to offset+7, then calls loadFromCursor for offset+8 to offset+13. A
     * subclass override of loadFromCursor runs before the subclass constructor body.
     */
    public ThreadData(Cursor dbCursor, int offset) {
        id = dbCursor.getLong(offset + 0);
        number = dbCursor.getString(offset + 1);
        type = dbCursor.getInt(offset + 2);
        name = dbCursor.getString(offset + 3);
        isArchived = dbCursor.getInt(offset + 4) == 1;
        isSync = dbCursor.getInt(offset + 5) == 1;
        // Any positive value counts as finished, while the archive and sync flags need exactly 1.
        isSyncFinished = dbCursor.getInt(offset + 6) > 0;
        lastModifyDate = dbCursor.getString(offset + 7);
        loadFromCursor(dbCursor, offset);
    }

    public ThreadData(EventData eventData, String contactName) {
        this.number = eventData.number;
        this.type = eventData.getType();
        this.name = contactName;
    }

    /**
     * th_data1 is set only for a non-null global number, so a missing one stays absent rather than
     * null.
     */
    public ThreadData(EventData eventData, String contactName, String globalNumber, String syncTime) {
        this.number = eventData.number;
        this.type = eventData.getType();
        this.name = contactName;

        if (globalNumber != null) {
            data.put("th_data1", globalNumber);
        }
    }

    /**
     * lastModifyDate takes the receiver's sdt text verbatim when present; otherwise the event time
     * is formatted locally, as in createFromContact.
     */
    public ThreadData(EventData eventData, String contactName, String globalNumber, String syncTime, JSONObject jsReceiver) {
        this.number = eventData.number;
        this.type = eventData.getType();
        this.name = contactName;

        if (globalNumber != null) {
            data.put("th_data1", globalNumber);
        }

        isSyncFinished = false;
        String threadTime = jsReceiver.optString("sdt");

        if (TextUtils.isEmpty(threadTime)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(String.valueOf(eventData.timestamp)));

            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
            lastModifyDate = sdf.format(calendar.getTime());
        } else {
            lastModifyDate = threadTime;
        }
    }

    //SERVICE METHODS
    public void loadFromCursor(Cursor dbCursor, int offset) {
        // Empty or null columns leave their key out of data, so such a record equals one built
        // without those keys.
        putIfNotEmpty("th_data1", dbCursor.getString(offset + 8));
        putIfNotEmpty("th_data2", dbCursor.getString(offset + 9));
        putIfNotEmpty("th_data3", dbCursor.getString(offset + 10));
        putIfNotEmpty("th_data4", dbCursor.getString(offset + 11));
        putIfNotEmpty("th_data5", dbCursor.getString(offset + 12));
        putIfNotEmpty("th_data6", dbCursor.getString(offset + 13));
    }

    public void sync(Context context, String number, int mimeType, boolean isDelete) {
        // With a known id, the row is updated or deleted directly using toContentValues, and the
        // number and mimeType arguments go unused. Otherwise the row is looked up by number and
        // type, and only the first match is used.
        if (id >= 0) {
            if (isDelete) {
                context.getContentResolver().delete(Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(id)), null, null);
            } else {
                context.getContentResolver().update(Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(id)), toContentValues(), null,
                        null);
            }
        } else {
            ContentResolver resolver = context.getContentResolver();
            String selection = "th_number=? AND th_type=?";
            String[] selectionArgs = new String[]{number, Integer.toString(mimeType)};
            Cursor dbCursor = resolver.query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION, selection, selectionArgs, null);

            if (dbCursor != null) {
                Uri newlyCreatedUri = null;
                if (dbCursor.moveToFirst()) {
                    ThreadData loadedData = new ThreadData(dbCursor, 0);

                    if (isDelete) {
                        context.getContentResolver().delete(Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(loadedData.id)), null,
                                null);
                    } else {
                        // Taking the stored id lets later calls use the direct path.
                        id = loadedData.id;

                        // The update is skipped when equals finds number, type, name, archive flag
                        // and data unchanged.
                        if (!loadedData.equals(this)) {
                            context.getContentResolver().update(
                                    Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(loadedData.id)),
                                    buildContentValues(number, mimeType), null, null);
                        }
                    }
                } else {
                    newlyCreatedUri =
                            context.getContentResolver().insert(ThreadsContract.CONTENT_URI, buildContentValues(number, mimeType));

                    // The new id is the last path segment of the returned URI; parseLong throws if
                    // that segment is not numeric.
                    id = Long.parseLong(newlyCreatedUri.getLastPathSegment());
                }

                // Closed on both branches. A null cursor means nothing is written.
                dbCursor.close();
            }
        }
    }

    public void sync(Context context, boolean isDelete) {
        // Uses this object's own number and type as the lookup key.
        sync(context, number, type, isDelete);
    }

    /**
     * Returns this so calls can be chained.
     */
    public final ThreadData putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.put(key, value);
        }

        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = StringHelpers.newStringBuilder("ThreadData{id=");
        sb.append(id);
        sb.append(", number='");
        StringHelpers.appendCharSeparated(sb, number, '\'', ", type=");
        sb.append(type);
        sb.append(", name='");
        StringHelpers.appendCharSeparated(sb, name, '\'', ", data=");
        sb.append(data);
        sb.append(", allowedOperation=").append(operation);
        sb.append(", isArchived=").append(isArchived);
        sb.append(", isSync=").append(isSync);
        sb.append(", isSyncFinished=").append(isSyncFinished);
        sb.append(", lastModifyDate=").append(lastModifyDate);
        sb.append('}');
        return sb.toString();
    }

    //PARCELABLE METHODS
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order defines the parcel layout read by the Parcel constructor, and
        // GroupChatThreadData appends its members after it.
        dest.writeLong(id);
        dest.writeString(number);
        dest.writeInt(type);
        dest.writeInt(isArchived ? 1 : 0);
        dest.writeString(name);
        dest.writeInt(data.size());

        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        dest.writeInt(isSyncFinished ? 1 : 0);
        dest.writeString(lastModifyDate);
    }
}
