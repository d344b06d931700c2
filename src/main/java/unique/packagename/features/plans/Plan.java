/*
 * Holds one subscription plan: its name, pricing, period, trial, flags and feature list. It
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must write and read the fields in the same order. A flag byte before the feature list tells a
 * null list apart from a present one.
 */
package unique.packagename.features.plans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Plan implements Parcelable {

    public String name;
    public String description;
    public String currency;
    public String badge;
    public ArrayList<String> features;
    public int months;
    public int trialDays;
    public int planId;
    public double discountRate;
    public double price;
    public boolean isActive;
    public boolean isPopular;
    public boolean isFree;

    /**
     * Leaves every field at its Java default: null strings and list, zero numbers, false flags.
     */
    public Plan() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.planId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.months);
        dest.writeDouble(this.price);
        dest.writeDouble(this.discountRate);
        // Each boolean takes one byte, 1 for true and 0 for false. Reading treats any nonzero byte
        // as true.
        dest.writeByte((byte) (this.isActive ? 1 : 0));
        dest.writeByte((byte) (this.isPopular ? 1 : 0));
        dest.writeByte((byte) (this.isFree ? 1 : 0));
        dest.writeInt(this.trialDays);
        dest.writeString(this.currency);
        dest.writeString(this.badge);
        // The flag byte preserves null. An empty list writes 1 and reads back as an empty list.
        if (this.features == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.features);
        }
    }

    /**
     * A new field has to be added at the same position here and in writeToParcel, or every later
     * value is read misaligned.
     */
    public Plan(Parcel in) {
        this.planId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.months = in.readInt();
        this.price = in.readDouble();
        this.discountRate = in.readDouble();
        this.isActive = in.readByte() != 0;
        this.isPopular = in.readByte() != 0;
        this.isFree = in.readByte() != 0;
        this.trialDays = in.readInt();
        this.currency = in.readString();
        this.badge = in.readString();
        // The flag must equal exactly 1; any other byte yields a null list.
        if (in.readByte() == 1) {
            this.features = new ArrayList<String>();
            in.readList(this.features, String.class.getClassLoader());
        } else {
            this.features = null;
        }
    }

    /**
     * Android looks up this static field to rebuild Plans. newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<Plan> CREATOR = new Creator() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Plan[size];
        }
    };
}
