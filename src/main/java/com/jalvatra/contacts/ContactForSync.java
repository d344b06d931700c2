/*
 * Extends Contact for sync, with identity keyed on mLogin instead of id and the avatar location
 * kept in mAvatarPath.
 */
package com.jalvatra.contacts;

import app.util.StringHelpers;

import java.util.ArrayList;

public class ContactForSync extends Contact {
	public String mLogin;
	public long mAvatarTimestamp;
	public String mAvatarPath;

	public ContactForSync() {
		new ArrayList<ContactForSync>();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact class means this method never matches a plain Contact or another
		// subclass; two null logins count as equal.
		if (ContactForSync.class != obj.getClass())
			return false;
		ContactForSync other = (ContactForSync) obj;
		if (mLogin == null) {
			if (other.mLogin != null)
				return false;
		} else if (!mLogin.equals(other.mLogin))
			return false;
		return true;
	}

	@Override
	public String getAvatarUrl() {
		return mAvatarPath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mLogin == null) ? 0 : mLogin.hashCode());
		return result;
	}

	@Override
	public void setAvatarUrl(String url) {
		mAvatarPath = url;
	}

	@Override
	public String toString() {
		return StringHelpers.newStringBuilder("ContactForSync{mLogin='")
				.append(mLogin)
				.append('\'')
				.append(", mAvatarExist=")
				.append(false)
				.append(", mAvatarTimestamp=")
				.append(mAvatarTimestamp)
				.append("} ")
				.append(super.toString())
				.toString();
	}
}
