/*
 * A SipUri subclass for group-chat addresses. The string constructor passes only the URI to the
 * parent and sets the scheme to "gc". The Parcel constructor and CREATOR let it come back from a
 * parcel as a GcUri.
 */
package unique.packagename.messages.groupchat;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipUri;

public class GcUri extends SipUri implements Parcelable {

    public GcUri(String uri) {
        super(uri, null, null, null);
        scheme = "gc";
    }

    public GcUri(Parcel in) {
       super(in);
    }

    public static final Parcelable.Creator<GcUri> CREATOR = new Parcelable.Creator() {
        @Override
        public GcUri createFromParcel(Parcel in) {
            return new GcUri(in);
        }

        @Override
        public GcUri[] newArray(int size) {
            return new GcUri[size];
        }
    };
}
