/*
 * Models a shared location whose values sit in the inherited data map: data1 holds the longitude,
 * data2 the latitude, data3 the zoom, data4 the address and data5 to data7 further text. getTitle
 * turns the coordinates into a Google Static Maps image URL. getSummary packs the values into a
 * Base64 JSON tag of the form ~[LOC J:'...']. Instances pass between components as Parcelables
 * through CREATOR and the Parcel constructor.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.sip.SipFormattedUri;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract;

public class LocationEventData extends EventData {

    public LocationEventData() {
    }

    public LocationEventData(EventData data) {
        super(data);
    }

    public LocationEventData(Cursor cursor) {
        super(cursor);
    }

    public LocationEventData(SipFormattedUri displayName, long eventTime, int eventState) {
        super(displayName, eventTime, eventState);
        subType = 1;
    }

    public LocationEventData(Parcel p) {
        super(p);
    }

    public double getLatitude() {
        // Latitude is kept under data2 and longitude under data1, the reverse of their key order.
        return getDataDouble("data2");
    }

    public double getLongitude() {
        return getDataDouble("data1");
    }

    public String getAddress() {
        return getDataValue("data4");
    }

    @Override
    public Uri getContentUri() {
        return EventsContract.LocationEvents.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        // Gives a 400 by 400 map centred on the stored point.
        return buildMapUrl(getLatitude(), getLongitude(), 400, 400);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<LocationEventData> CREATOR = new Parcelable.Creator() {
        public LocationEventData createFromParcel(Parcel p) {
            return new LocationEventData(p);
        }
        public LocationEventData[] newArray(int size) {
            return new LocationEventData[size];
        }
    };

    @Override
    public EventData newInstance() {
        return new LocationEventData();
    }

    public static String buildJsonTag(JSONArray array) throws UnsupportedEncodingException {
        // The JSON text is encoded as UTF-8 bytes first, and NO_WRAP keeps the Base64 output free
        // of line breaks inside the tag.
        return String.format("~[LOC J:'%s']", Base64.encodeToString(array.toString().getBytes("UTF-8"), Base64.NO_WRAP));
    }

    public String buildMapUrl(double latitude, double longitude, int width, int height) {
        int zoom = 14;
        // Locale.US keeps a dot as the decimal separator in the coordinates. The %% escape gives a
        // literal %, so the marker part reads color:blue%7C followed by the point, %7C being a
        // URL-encoded "|". The zoom is fixed at 14 and the scale at 2.
        return String.format(Locale.US, "https://maps.googleapis.com/maps/api/staticmap?" +
                "center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:blue%%7C%f,%f&sensor=true&visual_refresh=true",
                latitude, longitude, zoom, width, height, 2, latitude, longitude);
    }

    @Override
    public String getSummary() {
        // The array holds two objects, such as [{"la":52.1,"lo":4.3,"d":"..."},{"z":14.0}];
        // JSONObject.put drops any key whose value is null.
        JSONArray array = new JSONArray();
        try {
            JSONObject latLong = new JSONObject();
            latLong.put("la", getLatitude());
            latLong.put("lo", getLongitude());
            latLong.put("d", getAddress());
            latLong.put("n", getDataValue("data5"));
            latLong.put("u", getDataValue("data6"));
            latLong.put("a", getDataValue("data7"));
            array.put(latLong);
            JSONObject zoom = new JSONObject();
            // A missing zoom is written as 0.
            zoom.put("z", data.get("data3") != null ? Float.parseFloat(data.get("data3")) : 0);
            array.put(zoom);
            return buildJsonTag(array);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e("LocationEventData", "Error when creating JSONArray from location markers", e);
            // Any JSON or encoding failure is logged and gives an empty summary instead of an
            // exception.
            return "";
        }
    }
}
