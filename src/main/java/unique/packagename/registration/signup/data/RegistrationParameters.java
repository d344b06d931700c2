/*
 * Parcelable holder for the login values given to LogInByUsernameFragment: four fixed strings plus
 * two flags. The string constructor sets both flags to false, and they stay mutable, so callers
 * can set them after construction. writeToParcel and the Parcel constructor carry all six values
 * in the same order.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of parameters used in the sign in flow
 */
public class RegistrationParameters implements Parcelable {

    public static final Creator<RegistrationParameters> CREATOR = new Creator<RegistrationParameters>() {
        @Override
        public RegistrationParameters createFromParcel(final Parcel source) {
            return new RegistrationParameters(source);
        }

        @Override
        public RegistrationParameters[] newArray(final int size) {
            return new RegistrationParameters[ size ];
        }
    };

    public final String username;
    public final String password;
    public final String countryCode;
    public final String displayName;
    /**
     * Unlike the strings, this field is not final and can only change by direct assignment. Its
     * value is kept across parceling.
     */
    public boolean skipVerification;
    public boolean autoLogin;

    public RegistrationParameters(final String username, final String password, final String countryCode, final String displayName) {
        this.username = username;
        this.password = password;
        this.countryCode = countryCode;
        this.displayName = displayName;
        this.skipVerification = false;
        this.autoLogin = false;
    }

    public RegistrationParameters(final Parcel in) {
        this.username = in.readString();
        this.password = in.readString();
        this.countryCode = in.readString();
        this.displayName = in.readString();
        // The two flags are read in the order they were written, skipVerification before
        // autoLogin, and any nonzero byte counts as true.
        this.skipVerification = in.readByte() != 0;
        this.autoLogin = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.countryCode);
        dest.writeString(this.displayName);
        // Each flag is written as a single byte, either 1 or 0.
        dest.writeByte(this.skipVerification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoLogin ? (byte) 1 : (byte) 0);
    }
}
