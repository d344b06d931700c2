/*
 * Holds one address-book contact with its phones and linked contact ids, and flattens it to and
 * from an Android Parcel. addPhone merges a phone into the set by comparing user and priority
 * through Phone.compareTo, then rebuilds the set. Equality and hashing use only id. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.jalvatra.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class Contact implements Parcelable {
	public String name = "";
	public long id;
	public String firstName;
	public String lastName;
	public String sortKey;
	public String nickname;
	public String note;
	public long revision;
	public boolean avatarExist = false;
	public String avatarUrl;
	public Set<Phone> phones = new TreeSet<Phone>();
	public Set<Long> linkedIds = new LinkedHashSet<Long>();
	
	public Contact() {
		avatarExist = false;
		// -1 marks a contact with no id yet; equals and hashCode rely on id, so two contacts that
		// both still hold -1 compare equal.
		id = -1;
	}

	public void addPhone(Phone phone) {
		boolean replaced = false;
		Set<Phone> newPhones = new TreeSet<Phone>();

		// With an empty set the phone is added first, so the loop compares it with itself:
		// compareTo gives 1, replaced becomes true and the result holds just that phone.
		if (phones.size() == 0) {
			phones.add(phone);
		}

		for (Phone p : phones) {

			boolean replace = false;
			// -1: other address, 0: same address with lower priority, 1: same address with equal or higher priority
			int compare = p.compareTo(phone);
			// The comparison is from p's side. Example: stored priority -1 and new priority 5 give
			// 0, and the new phone takes its place; stored 3 and new 5 also give 0, but the stored
			// phone stays, and because replaced stays false the new phone is added after the loop
			// as well.
			switch (compare) {
			case -1:
				newPhones.add(p);
				break;
			case 0:
				replace = true;
				break;

			case 1:
				replaced = true;
				// A stored entry of equal or higher priority is kept unless it still has the
				// default priority -1, in which case the incoming phone goes in instead.
				if (p.priority > -1) {
					newPhones.add(p);
				} else {
					newPhones.add(phone);
				}
				break;
			}

			if (replace) {

				if (p.priority == -1) {
					newPhones.add(phone);
					replaced = true;
				} else {

					newPhones.add(p);
				}
			}

		}
		if (!replaced) {

			newPhones.add(phone);

		}
		// A fresh set replaces the old one, so an iterator taken before the call still walks the
		// old phones.
		phones = newPhones;
	}

	/**
	 * Returns first visible phone of a contact
	 */
	public Phone getFirstVisiblePhone() {
		for (Phone phone : phones) {
			if (phone.hidden == false) {
				return phone;
			}
		}
		return null;
	}

	/**
	 * Returns first phone of a contact
	 */
	public Phone getDefaultPhone() {
		if (phones.size() > 0) {
			return phones.iterator().next();
		}
		return null;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Return true if this contact has any non-hidden phones
	 */
	public boolean hasVisiblePhones() {
		for (Phone phone : phones) {
			if (phone.hidden == false) {
				return true;
			}
		}
		return false;
	}

	public void setAvatarUrl(String url) {
		avatarUrl = url;
	}

	@Override
	public String toString() {
		return String.format("id: %d name: %s", id, name);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Contact)) {
			return false;
		}

		if (o == this) {
			return true;
		}

		Contact that = (Contact) o;
		if (that.id == this.id) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Truncates id to int, in line with equals, which compares id only.
		return (int) this.id;
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format, and the Parcel constructor reads the same fields in the
		// same order; firstName, lastName and nickname are not written, so they are null after
		// unparceling.
		dest.writeLong(id);
		dest.writeString(sortKey);
		dest.writeLong(revision);
		dest.writeString(name);
		dest.writeByte((byte) (avatarExist ? 1 : 0));
		dest.writeString(avatarUrl);
		dest.writeString(note);

		// Each collection is prefixed with its size so the reader knows how many entries follow.
		int count = phones.size();
		dest.writeInt(count);
		for (Phone phone : phones) {
			dest.writeParcelable(phone, flags);
		}

		dest.writeInt(linkedIds.size());
		for (Long id : linkedIds) {
			dest.writeLong(id.longValue());
		}

	}

	public int describeContents() {
		return 0;
	}

	public Contact(Parcel parcel) {
		avatarExist = false;
		id = parcel.readLong();
		sortKey = parcel.readString();
		revision = parcel.readLong();
		name = parcel.readString();
		avatarExist = parcel.readByte() != 0;
		avatarUrl = parcel.readString();
		note = parcel.readString();

		final int count = parcel.readInt();
		for (int i = 0; i < count; ++i) {
			// Phone's class loader is passed so the nested Parcelable class can be found while
			// unparceling.
			Phone number = (Phone) parcel.readParcelable(Phone.class
					.getClassLoader());
			phones.add(number);
		}
		final int idCount = parcel.readInt();
		for (int i = 0; i < idCount; ++i) {
			linkedIds.add(parcel.readLong());
		}

	}

}
