/*
 * Holds one row of the thread-parameter table: its row id, its owning thread, its mime type and up
 * to six string columns kept in dataMap under their column names. Rows come in through the cursor
 * constructor and go out through toContentValues for inserts and updates. The same fields travel
 * through a Parcel in a fixed order. A dataId or threadId of -1 means the value is not set yet.
 */
package unique.packagename.events.data.thread.params;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ThreadParamData implements Parcelable {
    public Map<String, String> dataMap = new HashMap<>();
    /**
     * Stays -1 until the row's id in the store is known; the subclass's saveToThread branches on
     * it.
     */
    public long dataId = -1;
    public long mimeType;

    public long threadId = -1;

    public ThreadParamData() {
    }

    /**
     * Leaves out dataId, because the row is addressed by id in the URI or is created by the
     * insert.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("thread_id", Long.valueOf(this.threadId));
        contentValues.put("mime_type", Long.valueOf(this.mimeType));
        for (Map.Entry<String, String> entry : this.dataMap.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    /**
     * Null and empty values are skipped, so a blank column becomes an absent key rather than an
     * empty string. This matters to equals, where an empty entry and a missing one differ.
     */
    public final ThreadParamData putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            this.dataMap.put(key, value);
        }
        return this;
    }

    @Override     public int describeContents() {
        return 0;
    }



    /**
     * dataId is ignored, so an unsaved object equals its stored row when thread, mime type and
     * data match.
     */
    @Override     public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ThreadParamData that = (ThreadParamData) o;
        if (this.threadId != that.threadId || this.mimeType != that.mimeType) {
            return false;
        }
        Map<String, String> map = this.dataMap;
        if (map != null) {
            return map.equals(that.dataMap);
        }
        if (that.dataMap != null) {
            return false;
        }
        return true;
    }

    @Override     public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ThreadParamData{id=");
        sb.append(this.dataId);
        sb.append(", threadId=");
        sb.append(this.threadId);
        sb.append(", mimeType=");
        sb.append(this.mimeType);
        sb.append(", data=");
        sb.append(this.dataMap);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The map is written as a count followed by key-value pairs, which the Parcel constructor
     * reads back in the same order.
     */
    @Override     public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.dataId);
        out.writeLong(this.threadId);
        out.writeLong(this.mimeType);
        out.writeInt(this.dataMap.size());
        for (Map.Entry<String, String> entry : this.dataMap.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }

    /**
     * Expects nine columns from startIndex: id, thread id, mime type, then the six data columns;
     * with startIndex 0, data1 is read from column 3.
     */
    public ThreadParamData(Cursor cursor, int startIndex) {
        this.dataId = cursor.getLong(0 + startIndex);
        this.threadId = cursor.getLong(1 + startIndex);
        this.mimeType = cursor.getInt(2 + startIndex);
        putIfNotEmpty("th_pa_data1", cursor.getString(3 + startIndex));
        putIfNotEmpty("th_pa_data2", cursor.getString(4 + startIndex));
        putIfNotEmpty("th_pa_data3", cursor.getString(5 + startIndex));
        putIfNotEmpty("th_pa_data4", cursor.getString(6 + startIndex));
        putIfNotEmpty("th_pa_data5", cursor.getString(7 + startIndex));
        putIfNotEmpty("th_pa_data6", cursor.getString(8 + startIndex));
    }

    public ThreadParamData(Parcel in) {
        this.dataId = in.readLong();
        this.threadId = in.readLong();
        this.mimeType = in.readLong();
        int size = in.readInt();
        this.dataMap = new HashMap<>(size);
        for (int i = 0; i <  size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.dataMap.put(key, value);
        }
    }

    public static final Creator<ThreadParamData> CREATOR = new Creator<ThreadParamData>() {
            @Override             public ThreadParamData createFromParcel(Parcel in) {
                return new ThreadParamData(in);
            }

            @Override             public ThreadParamData[] newArray(int size) {
                return new ThreadParamData[size];
            }
        };
}
