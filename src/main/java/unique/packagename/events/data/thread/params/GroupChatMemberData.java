/*
 * Models one group-chat member as a thread-parameter row. The member id, display name, timestamp,
 * status ordinal and audio flag live in the inherited dataMap under the th_pa_data1 to th_pa_data5
 * keys. Contact, media type, member type, extra info and remote status are held only in fields.
 * Members are built from server JSON, from explicit values or from a cursor row, and written back
 * with saveToThread, which finds the existing row by thread, mime type and member id. The
 * field-only values survive a Parcel round trip but are not part of the stored row.
 */
package unique.packagename.events.data.thread.params;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import app.device.CommonUtils;

import app.contacts.ui.ContactsDao;
import app.threads.ThreadParamsContract;

import com.jalvatra.contacts.Contact;

import java.util.Map;

import org.json.JSONObject;

public class GroupChatMemberData extends ThreadParamData {
    public enum MediaType {
        AUDIO, VIDEO, NONE;
    }

    public enum Status {
        JOINED("j"),
        WAITING("w"),
        LEFT("l"),
        DELETED("d");

        /**
         * Single-letter code that applyJson matches without regard to case; what is stored is the
         * ordinal, not this letter.
         */
        public String status;

        private Status(String status) {
            this.status = status;
        }
    }

    public enum Type {
        MEMBER,
        GUEST
    }

    /**
     * Filled lazily by resolveContact; when present, its name takes precedence over the stored
     * display name.
     */
    public Contact contact;
    public MediaType mediaType;
    public Type memberType;
    public String extraInfo;
    /**
     * Raw integer from the JSON "status" key, 0 when absent; it is separate from the Status kept
     * in th_pa_data4.
     */
    public int remoteStatus = 0;

    public GroupChatMemberData() {
    }

    /**
     * Looks the member id up as a phone number only when no contact is attached yet, and returns
     * this so the call can be chained.
     */
    public GroupChatMemberData resolveContact() {
        if (this.contact == null) {
            ContactsDao contactLookup = CommonUtils.contactLookup;
            String memberId = getMemberId();
            // drop cached lookups for this member so it is resolved again
            if (!TextUtils.isEmpty(memberId)) {
                contactLookup.cache.byPhoneNumber.remove(memberId);
                contactLookup.cache.byLookupKey.remove(memberId);
            }
            this.contact = contactLookup.getContactByNumber(getMemberId(), null, false);
        }
        return this;
    }

    public String getDisplayName() {
        Contact contact = this.contact;
        return contact != null ? contact.name : this.dataMap.get("th_pa_data2");
    }

    /**
     * Hashes only the member id; objects equal under the inherited equals have equal maps and so
     * equal member ids, which keeps the two consistent.
     */
    @Override     public int hashCode() {
        return 31 + (getMemberId() == null ? 0 : getMemberId().hashCode());
    }

    public String getMemberId() {
        return this.dataMap.get("th_pa_data1");
    }

    /**
     * Parses the ordinal written by setStatus, so "1" maps to WAITING; with no stored value it
     * yields ordinal 0, JOINED.
     */
    public Status getStatus() {
        int st = 0;
        if (this.dataMap.get("th_pa_data4") != null) {
            st = Integer.parseInt(this.dataMap.get("th_pa_data4"));
        }
        return Status.values()[st];
    }

    public boolean isAudio() {
        String value = this.dataMap.get("th_pa_data5");
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * Without a known dataId, it queries for a row with the same thread, mime type and member id.
     * A match is deleted when remove is set; otherwise its id is adopted and the row is updated
     * only if its contents differ. With no match, a row is inserted and its id is read from the
     * returned URI's last path segment. With a known dataId, it deletes or updates that row
     * directly.
     */
    public void saveToThread(Context context, long threadId, boolean remove) {
        if (threadId < 0) {
            throw new IllegalArgumentException("threadId should be >=0");
        }
        // Set before the query and the content values are built, so both use the target thread.
        this.threadId = threadId;
        if (this.dataId < 0) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ThreadParamsContract.CONTENT_URI;
            Cursor c = contentResolver.query(uri, ThreadParamsContract.PROJECTION, "thread_id=? AND mime_type=? AND th_pa_data1=?", new String[]{String.valueOf(this.threadId), String.valueOf(this.mimeType), String.valueOf(getMemberId())}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Rebuilt from column 0 of the projection, which must follow the layout the
                    // cursor constructor reads.
                    ThreadParamData oldData = new GroupChatMemberData(c, 0);
                    if (remove) {
                        context.getContentResolver().delete(Uri.withAppendedPath(uri, Long.toString(oldData.dataId)), null, null);
                    } else {
                        this.dataId = oldData.dataId;
                        // The inherited equals ignores dataId, so this compares thread, mime type
                        // and data map; identical contents skip the write.
                        if (!oldData.equals(this)) {
                            ContentResolver resolver = context.getContentResolver();
                            Uri withAppendedPath = Uri.withAppendedPath(uri, Long.toString(oldData.dataId));
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("thread_id", Long.valueOf(threadId));
                            contentValues.put("mime_type", Long.valueOf(this.mimeType));
                            for (Map.Entry<String, String> entry : this.dataMap.entrySet()) {
                                contentValues.put(entry.getKey(), entry.getValue());
                            }
                            resolver.update(withAppendedPath, contentValues, null, null);
                        }
                    }
                } else {
                    this.dataId = Long.parseLong(context.getContentResolver().insert(uri, toContentValues()).getLastPathSegment());
                }
                c.close();
            }
        } else if (remove) {
            context.getContentResolver().delete(Uri.withAppendedPath(ThreadParamsContract.CONTENT_URI, Long.toString(this.dataId)), null, null);
        } else {
            context.getContentResolver().update(Uri.withAppendedPath(ThreadParamsContract.CONTENT_URI, Long.toString(this.dataId)), toContentValues(), null, null);
        }
    }

    public void setAudio(boolean audio) {
        this.dataMap.put("th_pa_data5", Boolean.toString(audio));
    }

    /**
     * Stores the ordinal as a decimal string, e.g. LEFT becomes "2", which getStatus parses back.
     */
    public void setStatus(Status status) {
        this.dataMap.put("th_pa_data4", Integer.toString(status.ordinal()));
    }

    /**
     * Video wins over audio when both flags are 1, and each flag is accepted under a short or a
     * long key. The display name is copied only when its key exists, so an absent one leaves any
     * stored name intact.
     */
    public void readFromJson(JSONObject jo, Type type) {
        this.memberType = type;
        if (jo.has("display_name")) {
            String myDisplayName = jo.optString("display_name");
            this.dataMap.put("th_pa_data2", myDisplayName);
        }
        if (jo.optInt("v") == 1 || jo.optInt("video") == 1) {
            this.mediaType = MediaType.VIDEO;
        } else if (jo.optInt("a") == 1 || jo.optInt("audio") == 1) {
            this.mediaType = MediaType.AUDIO;
        } else {
            this.mediaType = MediaType.NONE;
        }
        this.remoteStatus = jo.optInt("status");
    }

    /**
     * Writes the base fields first, then the member fields in the exact order the Parcel
     * constructor reads them; a null enum becomes -1.
     */
    @Override     public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.contact, flags);
        MediaType mediaType = this.mediaType;
        int i = -1;
        out.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        Type type = this.memberType;
        if (type != null) {
            i = type.ordinal();
        }
        out.writeInt(i);
        out.writeString(this.extraInfo);
        out.writeInt(this.remoteStatus);
    }

    @Override     public int describeContents() {
        return 0;
    }

    public GroupChatMemberData(Cursor cursor, int startIndex) {
        super(cursor, startIndex);
    }

    /**
     * optString returns an empty string for a missing key, so l, dn and ts always overwrite their
     * entries. The s letter is compared with each Status code: "W" gives WAITING, stored as "1",
     * while an unknown or empty letter leaves the stored status untouched. A missing a key stores
     * false.
     */
    public void applyJson(JSONObject json) {
        Status status;
        String memberId = json.optString("l");
        this.dataMap.put("th_pa_data1", memberId);
        String displayName = json.optString("dn");
        this.dataMap.put("th_pa_data2", displayName);
        String timestamp = json.optString("ts");
        this.dataMap.put("th_pa_data3", timestamp);
        String statusText = json.optString("s");
        if (!TextUtils.isEmpty(statusText)) {
            status = null;
            if (statusText != null) {
                Status[] values = Status.values();
                for (int i = 0; i <  4; i++) {
                    if (statusText.equalsIgnoreCase(values[i].status)) {
                        status = values[i];
                        break;
                    }
                }
            }
            if (status != null) {
                setStatus(status);
            }
        }
        setAudio(json.optBoolean("a"));
        this.mimeType = 1;
    }

    public GroupChatMemberData(JSONObject json, Type type) {
        this.memberType = type;
        applyJson(json);
    }

    /**
     * A member created locally starts as WAITING with mimeType 1.
     */
    public GroupChatMemberData(String contactId, String displayName, String timestamp) {
        this.dataMap.put("th_pa_data1", contactId);
        this.dataMap.put("th_pa_data2", displayName);
        this.dataMap.put("th_pa_data3", timestamp);
        setStatus(Status.WAITING);
        this.mimeType = 1;
    }

    /**
     * Reads in the order writeToParcel writes; -1 restores a null enum.
     */
    public GroupChatMemberData(Parcel in) {
        super(in);
        this.contact = (Contact) in.readParcelable(Contact.class.getClassLoader());
        int mediaTypeOrdinal = in.readInt();
        this.mediaType = mediaTypeOrdinal == -1 ? null : MediaType.values()[mediaTypeOrdinal];
        int memberTypeOrdinal = in.readInt();
        this.memberType = memberTypeOrdinal != -1 ? Type.values()[memberTypeOrdinal] : null;
        this.extraInfo = in.readString();
        this.remoteStatus = in.readInt();
    }

    public static final Creator<GroupChatMemberData> CREATOR = new Creator<GroupChatMemberData>() {
            @Override             public GroupChatMemberData createFromParcel(Parcel in) {
                return new GroupChatMemberData(in);
            }

            @Override             public GroupChatMemberData[] newArray(int size) {
                return new GroupChatMemberData[size];
            }
        };
}
