/*
 * Represents a call log entry. The constructor stamps the current time, copies the contact's
 * display name, stores the duration as text under data1 and maps isNew to 1 or 0. count is the
 * class's only field of its own; it travels in parcels after the superclass fields and is read
 * from an optional cursor column.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipFormattedUri;

import app.util.StringHelpers;

import unique.packagename.events.EventsContract;

public class CallEventData extends EventData {

  public static final Parcelable.Creator<CallEventData> CREATOR =
      new Parcelable.Creator<CallEventData>() {
        public CallEventData createFromParcel(Parcel in) {
          return new CallEventData(in);
        }

        public CallEventData[] newArray(int size) {
          return new CallEventData[size];
        }
      };

  public int count;

  public CallEventData(SipFormattedUri contact, int event, int duration, boolean isNew) {
    super(contact, StringHelpers.nowMillis(), event);

    withDisplayName(contact.displayName);

    this.isNew = isNew ? 1 : 0;
    this.data.put("data1", Integer.toString(duration));

  }

  public CallEventData() { // required for
                           // Instantiation
  }

  public CallEventData(EventData copy) {
    super(copy);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the superclass fields; the parcel constructor must read it in this same
    // position.
    dest.writeInt(count);
  }

  public CallEventData(Parcel in) {
    super(in);
    this.count = in.readInt();
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public Uri getContentUri() {
    return EventsContract.CallLogEvents.CONTENT_URI;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public CallEventData(Cursor c) {
    super(c);
    int colIdx = c.getColumnIndex("count");
    // getColumnIndex returns -1 when the query has no count column, and count then stays 0.
    if (colIdx > -1)
      this.count = c.getInt(colIdx);
  }

  @Override
  public EventData newInstance() {
    return new CallEventData();
  }

}
