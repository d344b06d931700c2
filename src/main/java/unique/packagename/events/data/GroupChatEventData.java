/*
 * Group chat event: type 4, message text in data1, stored under the group chat content URI instead
 * of the chat events one. The constructors that build a new event set type 4, while the copy,
 * cursor and Parcel constructors take the type from their source. CREATOR and newInstance make
 * parcelled and cloned copies come back as this class.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.jalvatra.sip.SipUri;

import app.util.StringHelpers;

import unique.packagename.events.EventsContract;

public class GroupChatEventData extends EventData {

    public GroupChatEventData() {
        this.type = 4;
    }

    /**
     * The text goes in with data.put, not putData, so an empty text is stored as it is.
     */
    public GroupChatEventData(String number, long timestamp, int direction, String text) {
        super(number, timestamp, direction);
        this.type = 4;
        data.put("data1", text);
    }

    public GroupChatEventData(String number, long timestamp, int direction) {
        super(number, timestamp, direction);
        this.type = 4;
    }

    /**
     * Type comes from the source through getType, not forced to 4.
     */
    public GroupChatEventData(EventData data) {
        super(data);
    }

    public GroupChatEventData(Cursor cursor) {
        super(cursor);
    }

    public GroupChatEventData(Parcel in) {
        super(in);
    }

    public static final Creator<GroupChatEventData> CREATOR = new Creator<GroupChatEventData>() {
        @Override
        public GroupChatEventData createFromParcel(Parcel in) {
            return new GroupChatEventData(in);
        }

        @Override
        public GroupChatEventData[] newArray(int size) {
            return new GroupChatEventData[size];
        }
    };

    /**
     * Uses the SIP URI's getNumber, unlike the base SipUri constructor which takes
     * normalizedNumber; direction is 0 and the time is from StringHelpers.nowMillis().
     */
    public static GroupChatEventData fromSipUri(SipUri sipUri, String text) {
        return new GroupChatEventData(sipUri.getNumber(), StringHelpers.nowMillis(), 0, text);
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.GroupChatEvents.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * The title is the message text itself.
     */
    @Override
    public String getTitle() {
        return getText();
    }

    @Override
    public String getText() {
        return getDataValue("data1");
    }

    @Override
    public EventData newInstance() {
        return new GroupChatEventData();
    }
}
