/*
 * Models a voicemail event. It adds no data of its own; it only fixes the reported type and the
 * content URI used for storage, and leaves parcel and cursor handling to EventData.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unique.packagename.events.EventsContract;

public class VoicemailEventData extends EventData {

    public VoicemailEventData() {
    }

    public VoicemailEventData(EventData data) {
        super(data);
    }

    public VoicemailEventData(Cursor cursor) {
        super(cursor);
    }

    public VoicemailEventData(Parcel p) {
        super(p);
    }

    @Override
    public int getType() {
        // Returns 2 whatever type value was loaded into the event.
        return 2;
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.VoicemailEvents.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<VoicemailEventData> CREATOR = new Parcelable.Creator<VoicemailEventData>() {
        // Parcel reading is delegated entirely to EventData through the Parcel constructor.
        public VoicemailEventData createFromParcel(Parcel p) {
            return new VoicemailEventData(p);
        }
        public VoicemailEventData[] newArray(int size) {
            return new VoicemailEventData[size];
        }
    };

    @Override
    public EventData newInstance() {
        return new VoicemailEventData();
    }
}
