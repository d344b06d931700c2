/*
 * Immutable parcelable description of the identifier a user registers with; the registration
 * screens pass it to each other in fragment arguments. The constructor chosen sets the kind. The
 * no-argument and country-only forms mark an e-mail registration with empty number fields, while
 * the three-argument form marks a phone registration and derives preparedNumber. The Parcel
 * constructor and writeToParcel must keep the same field order for the object to survive transfer.
 */
package unique.packagename.registration.signup.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Number model which tells whether it is an e-mail or a phone number registration
 */
public class RegistrationNumber implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor when Android unmarshals a bundle, such as
     * the arguments of SignUpCodeFragment.
     */
    public static final Creator<RegistrationNumber> CREATOR = new Creator<RegistrationNumber>() {
        @Override
        public RegistrationNumber createFromParcel(final Parcel source) {
            return new RegistrationNumber(source);
        }

        @Override
        public RegistrationNumber[] newArray(final int size) {
            return new RegistrationNumber[ size ];
        }
    };
    public final String countryIso;
    public final String countryCode;
    public final String rawNumber;
    /**
     * Country code joined directly to the raw number, with no separator. It is empty for e-mail
     * registrations.
     */
    public final String preparedNumber;
    public final boolean isEmailRegister;

    public RegistrationNumber() {
        this.countryIso = "";
        this.countryCode = "";
        this.rawNumber = "";
        this.isEmailRegister = true;
        this.preparedNumber = "";
    }

    public RegistrationNumber(final String countryIso, final String countryCode) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        this.rawNumber = "";
        this.isEmailRegister = true;
        this.preparedNumber = "";
    }

    public RegistrationNumber(final String countryIso, final String countryCode, final String number) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        this.rawNumber = number;
        this.isEmailRegister = false;
        // Plain concatenation: code 48 and number 500100200 give 48500100200. A null number would
        // give the text 48null.
        this.preparedNumber = countryCode + number;
    }

    public RegistrationNumber(final Parcel in) {
        // Reads four strings and then one byte, in the order writeToParcel writes them. A change
        // to one side must be made to the other as well.
        this.countryIso = in.readString();
        this.countryCode = in.readString();
        this.rawNumber = in.readString();
        this.preparedNumber = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.isEmailRegister = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RegistrationNumber [")
                .append("countryIso=")
                .append(countryIso)
                .append(", countryCode=")
                .append(countryCode)
                .append(", rawNumber=")
                .append(rawNumber)
                .append(", preparedNumber=")
                .append(preparedNumber)
                .append(", isEmailRegister=")
                .append(isEmailRegister)
                .append("]");
        return sb.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.countryIso);
        dest.writeString(this.countryCode);
        dest.writeString(this.rawNumber);
        dest.writeString(this.preparedNumber);
        dest.writeByte((byte) (this.isEmailRegister ? 1 : 0));
    }
}
