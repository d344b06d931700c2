/*
 * Represents one phone entry of a contact as a SIP URI with label, type, number and flags, and can
 * be passed through an Android Parcel. Equality and hashing use type, number and the inherited
 * user. compareTo uses only user and priority, and returns 1, 0 or -1 as the signal
 * Contact.addPhone switches on.
 */
package com.jalvatra.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvatra.sip.SipUri;

public class Phone extends SipUri implements Parcelable, Comparable<Phone>, Cloneable {
	public String label;
	public int type;
	public String number;
	/**
	 * -1 is the unset priority, and Contact.addPhone lets an incoming phone replace a stored one
	 * that still has it; priority is not parceled, so it is -1 again after unparceling.
	 */
	public long priority = -1;
	public boolean active = false;
	public boolean verified = false;
	/** The phone stands for a broadcast list; messages to it start in state -2. */
	public boolean broadcast = false;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;
		if (o == null || Phone.class != o.getClass())
			return false;

		Phone that = (Phone) o;
		if (this.type != that.type) {
			return false;
		}

		if (this.number != null) {
			if (!this.number.equals(that.number)) {
				return false;
			}
		} else {
			if (that.number != null) {
				return false;
			}
		}

		if (this.user != null) {
			if (!this.user.equals(that.user)) {
				return false;
			}
		} else {
			if (that.user != null) {
				return false;
			}
		}

		return true;

	}

	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + this.type;
		result = 31 * result + (this.number != null ? this.number.hashCode() : 0);
		result = 31 * result + (this.user != null ? this.user.hashCode() : 0);
		return result;
	}

	/**
	 * number goes to the SipUri constructor, while userName is stored in the number field.
	 */
	public Phone(String number, String label, int type, String userName, boolean hidden) {
		super(number, null, null, null);

		this.hidden = hidden;
		this.label = label;
		this.type = type;
		this.number = userName;
	}

	public static Phone createPhone(String number, int type, String phoneNumber) {
		// Phones from this factory are hidden, so getFirstVisiblePhone and hasVisiblePhones skip
		// them.
		return new Phone(number, null, type, phoneNumber, true);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// SipUri state is written first; the private Parcel constructor reads the superclass part
		// first and then these fields in this order.
		super.writeToParcel(dest, flags);
		dest.writeString(label);
		dest.writeInt(type);
		dest.writeString(number);
		dest.writeInt((byte) (active ? 1 : 0));
		dest.writeInt((byte) (verified ? 1 : 0));
	}

	public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator() {

		@Override
		public Phone createFromParcel(Parcel source) {
			return new Phone(source);
		}

		@Override
		public Phone[] newArray(int size) {
			return new Phone[size];
		}
	};

	@Override
	public int compareTo(Phone another) {

		if (another.user.compareTo(this.user) == 0) {

			// For the same user this returns 1 when this priority is at least the other's and 0
			// otherwise, so 3 against 5 gives 0; any other user gives -1.
			return (priority >= another.priority) ? 1 : 0;
		} else {
			return -1;
		}

	}

	private Phone(Parcel source) {
		super(source);
		label = source.readString();
		type = source.readInt();
		number = source.readString();
		active = source.readInt() == 1;
		verified = source.readInt() == 1;
	}
}
