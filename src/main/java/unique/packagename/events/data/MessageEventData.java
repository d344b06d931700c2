/*
 * Models a plain chat message. The text is stored under data1 of the inherited data map, and both
 * the no-argument and the message constructor set type to 3. create is the usual entry point: it
 * stamps the current time, gives the event a short random confId and attaches a ThreadData. The
 * ThreadData is built from the contact when one is given, and from the display name otherwise.
 * getTitle and getText both return the message text.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import app.util.StringHelpers;

import java.util.UUID;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.ThreadData;

public class MessageEventData extends EventData {

    public MessageEventData() {
        type = 3;
    }

    public MessageEventData(EventData data) {
        super(data);
    }

    public MessageEventData(Cursor cursor) {
        super(cursor);
    }

    public MessageEventData(SipFormattedUri displayName, long eventTime, int eventState, String message) {
        super(displayName, eventTime, eventState);
        type = 3;
        data.put("data1", message);
    }

    public MessageEventData(Parcel p) {
        super(p);
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at number, so two different messages with the same number compare
        // equal.
        if(o instanceof MessageEventData){
            MessageEventData data = (MessageEventData) o;
            return this.number.equals(data.number);
        }

        return false;
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.FreeChatEvents.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return getText();
    }

    @Override
    public String getText() {
        return getDataValue("data1");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<MessageEventData> CREATOR = new Parcelable.Creator<MessageEventData>() {
        public MessageEventData createFromParcel(Parcel p) {
            return new MessageEventData(p);
        }
        public MessageEventData[] newArray(int size) {
            return new MessageEventData[size];
        }
    };

    @Override
    public EventData newInstance() {
        return new MessageEventData();
    }

    /**
     * Factory method for creating MessageEventData
     */
    public static MessageEventData create(SipFormattedUri displayName, String message, Contact contact) {
        MessageEventData data = new MessageEventData(displayName, StringHelpers.nowMillis(), 0, message);
        // Six characters cut from a random UUID string, so "1f3a9c0b-..." gives "3a9c0b".
        data.confId = UUID.randomUUID().toString().substring(2,8);
        // A known contact supplies the thread details; without one the thread is built from the
        // display name alone.
        if (contact != null) {
            data.thread = ThreadData.createFromContact(data, contact);
        } else {
            data.thread = new ThreadData(data, data.displayName);
        }
        return data;
    }
}
