/*
 * Models one chat or log event as a set of typed fields plus a string map of extra columns, and
 * moves it between a Cursor row read by fixed column position, ContentValues for the content
 * provider, a Parcel, and Gson JSON for the nested replay event. save, retry, resetError and
 * markFailed write through the ContentResolver. The stored dirty value doubles as a retry counter,
 * which markFailed turns into a wait from retryDelays before setting processTimestamp. Subclasses
 * change behaviour by overriding getType, getContentUri, newInstance and the text getters, which
 * save, cloneWith and toContentValues call instead of reading fields.
 */
package unique.packagename.events.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import app.util.StringHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.util3.AppConfig;

import events.json.EventFileMeta;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.json.MetadataReplay;

public class EventData implements Parcelable {

    /**
     * Wait in seconds before the next attempt, indexed by the retry count in dirty minus one. The
     * list size of five also caps how many delayed retries markFailed schedules before it resets
     * the count.
     */
    public static final List<Integer> retryDelays = new ArrayList<Integer>(); // seconds

    static {
        // The first retry waits zero seconds, so an event failing with dirty at 1 is due again at
        // once.
        retryDelays.add(0);
        retryDelays.add(10);    //    10 s
        retryDelays.add(60);    //     1 m
        retryDelays.add(5*60);  //     5 m
        retryDelays.add(60*60); //    60 m
    }

    /**
     * -1 marks an event not yet in the provider; save then inserts it and stores the row id from
     * the returned Uri.
     */
    @SerializedName("id")
    public long eventId = -1;

    /**
     * -1 means unknown; updateFrom fills it only while it is still -1.
     */
    @SerializedName("sourceId")
    public int sourceId = -1;

    @SerializedName("confId")
    public String confId = "";

    /**
     * Extra columns keyed by column name (data1 to data7 from the cursor). toContentValues writes
     * every entry as a column of the same name, and putData keeps empty values out.
     */
    @SerializedName("data")
    public Map<String, String> data = new HashMap<String, String>();

    @SerializedName("number")
    public String number;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("gcFrom")
    public String gcFrom;

    @SerializedName("type")
    public int type;

    @SerializedName("subType")
    public int subType;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("timestampDate")
    public long timestampDate;

    @SerializedName("modifyTimestamp")
    public long modifyTimestamp;

    /**
     * Time after which the event is due for another attempt; markFailed sets it from retryDelays,
     * while retry, resetError and a "404" failure set it to 0.
     */
    @SerializedName("processTimestamp")
    public long processTimestamp;

    @SerializedName("direction")
    public int direction;

    @SerializedName("state")
    public int state;

    @SerializedName("pay")
    public boolean pay;

    @SerializedName("sync")
    public boolean sync;

    /**
     * Retry count as read from storage: toDirtyContentValues stores it plus one, or zero on reset,
     * and markFailed maps it to a delay.
     */
    @SerializedName("dirty")
    public int dirty;

    /**
     * isNew, isStar and isDeleted are ints that the accessors treat as true when above 0.
     */
    @SerializedName("isNew")
    public int isNew;

    @SerializedName("isStar")
    public int isStar;

    @SerializedName("isDeleted")
    public int isDeleted;

    @SerializedName("error")
    public String error;

    @SerializedName("flags")
    public int flags;

    @SerializedName("size")
    public long size;

    @SerializedName("transferredBytes")
    public long transferredBytes;

    /**
     * Event this one replies to; stored as its full Gson JSON in data_replay, while toReplayJson
     * sends only its confId.
     */
    public EventData replay;

    /**
     * Conversation of this event; save syncs it before writing the event row, and toContentValues
     * does not write it.
     */
    public ThreadData thread;

    /**
     * Kept by the copy constructor and the Parcel, but neither read from the cursor nor written to
     * ContentValues.
     */
    public String label;

    // Set by the history parsers from "sn"; not stored.
    public transient boolean hideName;

    public EventData() {
    }

    /**
     * Reads columns by fixed position, so the query projection must list them in exactly this
     * order. Positions 17 and 21 are not read; 26 holds the replay JSON and 27 to 33 hold data1 to
     * data7.
     */
    public EventData(Cursor cursor) {
        eventId = cursor.getLong(0);
        sourceId = cursor.getInt(1);
        confId = cursor.getString(2);
        number = cursor.getString(3);
        displayName = cursor.getString(4);
        gcFrom = cursor.getString(5);
        type = cursor.getInt(6);
        subType = cursor.getInt(7);
        timestamp = cursor.getLong(8);
        timestampDate = cursor.getLong(9);
        modifyTimestamp = cursor.getLong(10);
        processTimestamp = cursor.getLong(11);
        direction = cursor.getInt(12);
        state = cursor.getInt(13);
        pay = cursor.getInt(14) == 1;
        sync = cursor.getInt(15) == 1;
        dirty = cursor.getInt(16);
        isNew = cursor.getInt(18);
        isStar = cursor.getInt(19);
        isDeleted = cursor.getInt(20);
        error = cursor.getString(22);
        flags = cursor.getInt(23);
        size = cursor.getLong(24);
        transferredBytes = cursor.getLong(25);

        String replayJson = cursor.getString(26);
        // A malformed replay column is swallowed, leaving replay null instead of failing the whole
        // row.
        try {
            Gson gson = new GsonBuilder().create();
            this.replay = gson.fromJson(replayJson, EventData.class);
        } catch (JsonSyntaxException ex) {
        }
        // Empty data columns are dropped by putData, so getDataValue later returns "" for them.
        putData("data1", cursor.getString(27));
        putData("data2", cursor.getString(28));
        putData("data3", cursor.getString(29));
        putData("data4", cursor.getString(30));
        putData("data5", cursor.getString(31));
        putData("data6", cursor.getString(32));
        putData("data7", cursor.getString(33));

        try {
            // getColumnIndex gives -1 when the projection has no th_number column, and the > 0
            // test then leaves thread null; column 0 is skipped too.
            int thNumberIdx = cursor.getColumnIndex("th_number");
            if (thNumberIdx > 0) {
                // An empty th_number builds the thread from this event instead: a group chat gets
                // an empty name, any other type the event's displayName.
                if (TextUtils.isEmpty(cursor.getString(thNumberIdx))) {
                    if (isGroupChat()) {
                        this.thread = new ThreadData(this, "");
                    } else {
                        this.thread = new ThreadData(this, this.displayName);
                    }
                } else {
                    // The thread columns are read starting one position before th_number.
                    this.thread = new ThreadData(cursor, thNumberIdx - 1);
                }
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Only the number, display name and paid flag come from the SIP URI; the number is its
     * normalizedNumber.
     */
    public EventData(SipUri sipUri, long timestamp, int direction) {
        this.number = sipUri.normalizedNumber; // the key the chat, thread and log queries use
        this.displayName = sipUri.displayName;
        this.pay = sipUri.paid;
        this.timestamp = timestamp;
        this.direction = direction;
    }

    /**
     * Copies field by field, with type taken through getType so an override carries over. replay
     * and thread are shared references, so changing them on the copy changes the source; only data
     * gets its own shallow-copied map.
     */
    public EventData(EventData data) {
        eventId = data.eventId;
        sourceId = data.sourceId;
        confId = data.confId;
        number = data.number;
        displayName = data.displayName;
        gcFrom = data.gcFrom;
        type = data.getType();
        subType = data.subType;
        timestamp = data.timestamp;
        timestampDate = data.timestampDate;
        modifyTimestamp = data.modifyTimestamp;
        processTimestamp = data.processTimestamp;
        direction = data.direction;
        state = data.state;
        pay = data.pay;
        sync = data.sync;
        dirty = data.dirty;
        isNew = data.isNew;
        isStar = data.isStar;
        isDeleted = data.isDeleted;
        error = data.error;
        flags = data.flags;
        size = data.size;

        transferredBytes = data.transferredBytes;
        label = data.label;
        replay = data.replay;
        thread = data.thread;

        this.data = new HashMap<String, String>(data.data);
    }

    public EventData(String number, long timestamp, int direction) {
        this.number = number;
        this.timestamp = timestamp;
        this.direction = direction;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added at the
     * same place in the other.
     */
    public EventData(Parcel in) {
        eventId = in.readLong();
        sourceId = in.readInt();
        confId = in.readString();
        number = in.readString();
        displayName = in.readString();
        gcFrom = in.readString();
        timestamp = in.readLong();
        timestampDate = in.readLong();
        modifyTimestamp = in.readLong();
        processTimestamp = in.readLong();
        direction = in.readInt();
        state = in.readInt();
        dirty = in.readInt();
        pay = in.readByte() != 0;
        sync = in.readByte() != 0;
        isNew = in.readInt();
        isStar = in.readInt();
        isDeleted = in.readInt();
        error = in.readString();
        flags = in.readInt();
        type = in.readInt();
        subType = in.readInt();
        // Local count of data entries; it shadows the size field, which is why the file size below
        // is assigned through this.size.
        int size = in.readInt();

        data = new HashMap<String, String>(size);
        for(int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            data.put(key, value);
        }

        this.size = in.readLong();
        transferredBytes = in.readLong();
        thread = in.readParcelable(ThreadData.class.getClassLoader());
        label = in.readString();
        replay = in.readParcelable(EventData.class.getClassLoader());
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };

    /**
     * Builds an id from the current time with the day before the month and the millisecond field
     * padded to at least two digits, so the result is 16 or 17 characters long (17 once
     * milliseconds reach 100). Two calls in the same millisecond give the same id.
     */
    public static String createTimestampId() {
        Calendar timestamp = Calendar.getInstance();
        SimpleDateFormat hashFormat = new SimpleDateFormat("yyyyddMMHHmmssSS", Locale.US);
        Date myDate = timestamp.getTime();
        return hashFormat.format(myDate);
    }

    /**
     * The paid flag from pay is set both on the SipUri and on the formatted wrapper.
     */
    public SipFormattedUri toSipFormattedUri() {
        SipUri uri = new SipUri(number, null, displayName, null);
        uri.paid = pay;
        return new SipFormattedUri(uri, pay);
    }

    /**
     * Goes through getType, so a subclass that overrides it is respected.
     */
    public boolean hasNegativeType() {
        return getType() < 0;
    }

    public boolean isDeleted() {
        return isDeleted > 0;
    }

    public boolean hasSubType() {
        return subType != -1;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }

    /**
     * Type 4 is what the GroupChatEventData constructors set; this reads the field, not getType().
     */
    public boolean isGroupChat() {
        return type == 4;
    }

    public boolean isIncoming() {
        return direction == 1;
    }

    public boolean isNew() {
        return isNew > 0;
    }

    public boolean isDirty() {
        return dirty > 0;
    }

    public boolean isStar() {
        return isStar > 0;
    }

    /**
     * Syncs the thread first, then updates the row when eventId is 0 or above, or inserts and
     * takes the new id from the last segment of the returned Uri, which must be numeric.
     * resetRetryCount decides whether the stored dirty count becomes 0 or goes up by one; the
     * in-memory dirty field keeps its value.
     */
    public void save(Context context, boolean resetRetryCount) {
        if (this.thread != null) {
            this.thread.sync(context, this.number, getType(), false);
        }
        if(eventId >= 0) {
            Uri uri = Uri.withAppendedPath(getContentUri(), Long.toString(eventId));
            context.getContentResolver().update(uri, toDirtyContentValues(resetRetryCount), null, null);
        } else {
            Uri uri = context.getContentResolver().insert(getContentUri(), toDirtyContentValues(resetRetryCount));
            eventId = Long.parseLong(uri.getLastPathSegment());
        }
    }

    /**
     * Same clearing as resetError, but the stored retry count is reset to 0 instead of raised by
     * one.
     */
    public void retry(Context context) {
        error = "";
        processTimestamp = 0;
        save(context, true);
    }

    public void resetError(Context context) {
        error = "";
        processTimestamp = 0;
        save(context, false);
    }

    /**
     * A "404" error clears the due time and resets the stored count. Other errors keep the message
     * and schedule from dirty: with dirty 3, index min(3, 5) - 1 = 2 gives 60 s, so
     * processTimestamp becomes now plus 60000 ms. Above 5 the count is reset with no new delay; at
     * 0 no delay is set and the stored count rises to 1.
     */
    public void markFailed(Context context, String err) {
        if ("404".equals(err)) {
            this.error = err;
            this.processTimestamp = 0;
            save(context, true);
        } else {
            this.error = err;
            if (this.dirty > retryDelays.size()) {
                save(context, true);
            } else {
                if (this.dirty > 0) {
                    int delay = retryDelays.get(Math.min(this.dirty, retryDelays.size()) - 1);
                    this.processTimestamp = StringHelpers.nowMillis() + delay * 1000;
                }
                save(context, false);
            }
        }
    }

    // Strips the first matching configured prefix; a bare digit string gets a leading "+".
    public EventData withDisplayName(String displayName) {
        // Null or empty names are stored unchanged. Only the first matching prefix is removed, and
        // when the name itself starts with "int" that prefix is replaced by "+". After a match the
        // digits check is skipped, so only a name matching no prefix can gain "+": "12345" becomes
        // "+12345", "12ab" stays.
        if (!TextUtils.isEmpty(displayName)) {
            String[] array = AppConfig.instance.values;
            int length = array.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    if (displayName.matches("\\d+")) {
                        displayName = StringHelpers.concatTwoStrings("+", displayName);
                    }
                    break;
                } else {
                    String mvnoprefix = array[i];
                    if (displayName.startsWith(mvnoprefix)) {
                        if (displayName.startsWith("int")) {
                            displayName = StringHelpers.newStringBuilder("+").append(displayName.substring(mvnoprefix.length())).toString();
                        } else {
                            displayName = displayName.substring(mvnoprefix.length());
                        }
                        break;
                    }
                }
                i++;
            }
        }
        this.displayName = displayName;
        return this;
    }

    /**
     * A null or empty value is ignored, so an existing entry for the key is kept and no key maps
     * to an empty string.
     */
    public EventData putData(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            this.data.put(key, value);
        }
        return this;
    }

    /**
     * Also sets sync to true, whether or not the star value changed.
     */
    public EventData withStar(boolean star) {
        this.isStar = star ? 1 : 0;
        this.sync = true;
        return this;
    }

    /**
     * Factory hook for cloneWith; subclasses override it so clones keep their class.
     */
    public EventData newInstance() {
        return new EventData();
    }

    /**
     * Starts a new event with no id, so save inserts it, direction 0, state -1 and the time from
     * StringHelpers.nowMillis(). Only data, subType and the given type carry over. Type 3 also
     * gets a six-character confId cut from a random UUID (characters 2 to 7); other types keep the
     * empty confId.
     */
    public EventData cloneWith(String number, String displayName,
                               int type) {
        EventData clone = newInstance();

        clone.number = number;
        clone.displayName = displayName;
        clone.timestamp = StringHelpers.nowMillis();
        clone.direction = 0;
        if (type == 3) {
            clone.confId = UUID.randomUUID().toString().substring(2, 8);
        }
        clone.data = new HashMap<String, String>(this.data);
        clone.type = type;
        clone.subType = this.subType;
        clone.state = -1;
        return clone;
    }

    /**
     * sourceId only fills an unknown value and state never moves backwards (an incoming 2 over a
     * stored 3 is ignored). isNew changes only while this event is still new, so once it reads 0
     * it stays 0. timestamp, star and deleted are always taken from data.
     */
    public void updateFrom(EventData data) {
        if (sourceId == -1) {
            sourceId = data.sourceId;
        }
        timestamp = data.timestamp;
        if (data.state > state) {
            state = data.state;
        }
        if (isNew()) {
            isNew = data.isNew;
        }
        isStar = data.isStar;
        isDeleted = data.isDeleted;
    }

    /**
     * Base events have no text; subclasses such as GroupChatEventData override these getters.
     */
    public String getSummary() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getText() {
        return "";
    }

    /**
     * save, hasNegativeType, the copy constructor and toContentValues read the type through this
     * method.
     */
    public int getType() {
        return type;
    }

    /**
     * mod_timestamp is the current time on each call, not the modifyTimestamp field. The data
     * entries go in last, so an entry whose key matches a fixed column, such as the gc_from entry
     * createNewGroup adds, replaces that column's value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("source_id", sourceId);
        values.put("conf_id", confId);
        values.put("number", number);
        values.put("display_name", displayName);
        values.put("gc_from", gcFrom);
        values.put("type", getType());
        values.put("subtype", subType);
        values.put("timestamp", timestamp);
        values.put("mod_timestamp", new Date().getTime());
        values.put("process_timestamp", processTimestamp);
        values.put("direction", direction);
        values.put("state", state);
        values.put("pay", pay);
        values.put("sync", sync);
        values.put("dirty", dirty);
        values.put("new", isNew);
        values.put("star", isStar);
        values.put("deleted", isDeleted);
        values.put("error", error);

        values.put("flags", flags);
        values.put("size", size);
        values.put("transferredBytes", transferredBytes);
        // An absent replay is stored as an empty string rather than null.
        values.put("data_replay", this.replay != null ? new Gson().toJson(this.replay) : "");

        for (Map.Entry<String, String> entry : data.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }

        return values;
    }

    /**
     * The stored dirty value becomes 0 on reset, otherwise the current value plus one (dirty 2 is
     * stored as 3); the field itself is not changed.
     */
    public ContentValues toDirtyContentValues(boolean resetRetryCount) {
        ContentValues values = toContentValues();
        if (resetRetryCount) {
            values.put("dirty", 0);
        } else {
            values.put("dirty", dirty + 1);
        }
        return values;
    }

    /**
     * Equality and hashCode use only number and the exact class, so two events of one class with
     * the same number are equal whatever their ids, while a GroupChatEventData never equals a
     * plain EventData.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventData eventData = (EventData) o;

        if (number != null ? !number.equals(eventData.number) : eventData.number != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return number != null ? number.hashCode() : 0;
    }

    /**
     * Builds one batch step: insert when there is no id and the event is not deleted, delete by id
     * when isDeleted is set, otherwise update by id. Unlike save, values come from
     * toContentValues, so dirty is stored as it is and the thread is not synced.
     */
    public ContentProviderOperation toContentProviderOperation() {
        ContentProviderOperation operation;
        if (eventId == -1 && !isDeleted()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getContentUri());
            builder.withValues(toContentValues());
            operation = builder.build();
        } else if (isDeleted()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(getContentUri(), Long.toString(eventId)));
            operation = builder.build();
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(getContentUri(), Long.toString(eventId)));
            builder.withValues(toContentValues());
            operation = builder.build();
        }
        return operation;
    }

    public Uri getContentUri() {
        return EventsContract.ChatEvents.CONTENT_URI;
    }

    /**
     * Absent keys give "" here and 0 from the numeric getters; a present value that is not a
     * number makes getDataDouble and getDataInt throw NumberFormatException.
     */
    public String getDataValue(String key) {
        return data.get(key) != null ? data.get(key) : "";
    }

    public double getDataDouble(String key) {
        return data.get(key) != null ? Double.parseDouble(data.get(key)) : 0;
    }

    public int getDataInt(String key) {
        return data.get(key) != null ? Integer.parseInt(data.get(key)) : 0;
    }

    /**
     * Returns "" without a replay; otherwise only the replied-to event's confId is set, inside
     * replyTo.
     */
    public String toReplayJson() {
        String replayJson = "";
        if (replay != null) {
            EventFileMeta fileMeta = new EventFileMeta();
            fileMeta.replyTo = new MetadataReplay();
            fileMeta.replyTo.replayId = replay.confId;

            Gson gson = new Gson();
            replayJson = gson.toJson(fileMeta);
        }
        return replayJson;
    }

    @Override
    public String toString() {
        // label and replay are not part of this text.
        StringBuilder sb = new StringBuilder();
        sb.append(EventData.this.getClass().getSimpleName()).append("{");
        sb.append("id=").append(eventId);
        sb.append(", sourceId=").append(sourceId);
        sb.append(", confId='");
        StringHelpers.appendCharSeparated(sb, confId, '\'', ", number='");
        StringHelpers.appendCharSeparated(sb, number, '\'', ", displayName='");
        StringHelpers.appendCharSeparated(sb, displayName, '\'', ", gcFrom='");
        StringHelpers.appendCharSeparated(sb, gcFrom, '\'', ", type=");
        sb.append(type);
        sb.append(", subType=").append(subType);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", timestampDate=").append(timestampDate);
        sb.append(", modTimestamp=").append(modifyTimestamp);
        sb.append(", processTimestamp=").append(processTimestamp);
        sb.append(", direction=").append(direction);
        sb.append(", state=").append(state);
        sb.append(", dirty=").append(dirty);
        sb.append(", pay=").append(pay);
        sb.append(", sync=").append(sync);
        sb.append(", isNew=").append(isNew);
        sb.append(", isStar=").append(isStar);
        sb.append(", isDeleted=").append(isDeleted);
        sb.append(", error=").append(error);
        sb.append(", flags=").append(flags);
        sb.append(", thread=").append(thread);
        sb.append(", size=").append(size);
        sb.append(", transferredBytes=").append(transferredBytes);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. The flags parameter shadows the field, so
     * the field is written as this.flags and the parameter is what writeParcelable gets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(eventId);
        dest.writeInt(sourceId);
        dest.writeString(confId);
        dest.writeString(number);
        dest.writeString(displayName);
        dest.writeString(gcFrom);
        dest.writeLong(timestamp);
        dest.writeLong(timestampDate);
        dest.writeLong(modifyTimestamp);
        dest.writeLong(processTimestamp);
        dest.writeInt(direction);
        dest.writeInt(state);
        dest.writeInt(dirty);
        dest.writeByte((byte)(pay ? 1 : 0));
        dest.writeByte((byte)(sync ? 1 : 0));
        dest.writeInt(isNew);
        dest.writeInt(isStar);
        dest.writeInt(isDeleted);
        dest.writeString(error);
        dest.writeInt(this.flags);
        dest.writeInt(type);
        dest.writeInt(subType);

        // The entry count goes first so the reader knows how many key and value pairs follow.
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeLong(size);
        dest.writeLong(transferredBytes);
        dest.writeParcelable(thread, flags);
        dest.writeString(label);
        dest.writeParcelable(replay, flags);
    }
}
