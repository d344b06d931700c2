/*
 * Holds the display data of one user search result. It can be parsed from a JSON object with short
 * keys or passed between components as a Parcelable. The JSON constructor reads every key with
 * getString, so a single missing key throws JSONException and no object is returned. writeToParcel
 * and the Parcel constructor handle the same fields in the same order, and the two must stay in
 * step when a field is added.
 */
package unique.packagename.features.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents display data about the found user.
 *
 */
public class FoundUser implements Parcelable
{
    /**
     * These defaults only matter for code that reads a field before a constructor assigns it,
     * since both constructors assign every field.
     */
    public String login = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String userName = "";
    public String os = "";
    public String phoneNumber = "";
    public String country = "";
    public String city = "";
    public String timeSpan = "";
    public boolean fileExist = false;

    public FoundUser(JSONObject json) throws JSONException
    {
        login = json.getString("l");
        firstName = json.getString("fn");
        lastName = json.getString("ln");
        email = json.getString("em");
        userName = json.getString("un");
        os = json.getString("os");
        // A "+" is added to the stored value, so "pn":"123" becomes "+123" and an empty value
        // becomes "+". The Parcel constructor restores the prefixed string as-is without adding
        // another "+".
        phoneNumber = "+" + json.getString("pn");
        country = json.getString("co");
        city = json.getString("ci");
        timeSpan = json.getString("ts");
        // Only a value whose string form is exactly "1" gives true. "0", "true" or "yes" all give
        // false.
        fileExist = "1".equals(json.getString("fe"));

        
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("FoundUser [");
        sb.append("login=");
        sb.append(login);
        sb.append(", firstName=");
        sb.append(firstName);
        sb.append(", lastName=");
        sb.append(lastName);
        sb.append(", email=");
        sb.append(email);
        sb.append(", userName=");
        sb.append(userName);
        sb.append(", os=");
        sb.append(os);
        sb.append(", phoneNumber=");
        sb.append(phoneNumber);
        sb.append(", country=");
        sb.append(country);
        sb.append(", city=");
        sb.append(city);
        sb.append(", timeSpan=");
        sb.append(timeSpan);
        sb.append(", fileExist=");
        sb.append(fileExist);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(userName);
        dest.writeString(os);
        dest.writeString(phoneNumber);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(timeSpan);
        // Parcel has no boolean write here, so the flag travels as a byte of 1 or 0. The reader
        // treats any nonzero byte as true.
        dest.writeByte((byte) (fileExist ? 1 : 0));
    }

    /**
     * Android looks up this static field by name to rebuild instances, and it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<FoundUser> CREATOR = new Parcelable.Creator<FoundUser>()
    {

        @Override
        public FoundUser createFromParcel(Parcel source)
        {
            return new FoundUser(source);
        }

        @Override
        public FoundUser[] newArray(int size)
        {
            return new FoundUser[size];
        }
    };

    /**
     * The fields must be read in exactly the order writeToParcel wrote them. Any mismatch moves
     * values into the wrong fields.
     */
    public FoundUser(Parcel in)
    {
        login = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        userName = in.readString();
        os = in.readString();
        phoneNumber = in.readString();
        country = in.readString();
        city = in.readString();
        timeSpan = in.readString();
        fileExist = in.readByte() != 0;
    }
}
