/*
 * Deprecated Parcelable holder for profile fields, with a helper that parses birthday strings. The
 * Parcel constructor reads the values in exactly the order writeToParcel writes them: six strings,
 * an int, a long, a byte, two strings and a byte. Any change to one method must be mirrored in the
 * other.
 */
package unique.packagename.features.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

@Deprecated
public class UserProfileOld implements Parcelable {
	public static final Creator<UserProfileOld> CREATOR = new Creator() {
		@Override
		public UserProfileOld createFromParcel(Parcel in) {
			return new UserProfileOld(in);
		}

		@Override
		public UserProfileOld[] newArray(int size) {
			return new UserProfileOld[size];
		}
	};
	public Date birthday;
	public String city;
	public String countryIso = "";
	public String email = "";
	public boolean emailDisabled;
	public String firstName = "";
	public String lastName = "";
	public String login = "";
	public String phone = "";
	public String presenceText;
	public Boolean sharePhone;
	public int timeZone;

	/**
	 * The defaults set first are all overwritten by the reads below. The birthday is always
	 * rebuilt as a Date from its stored milliseconds.
	 */
	public UserProfileOld(Parcel in) {
		this.timeZone = 0;
		this.birthday = null;
		this.sharePhone = Boolean.valueOf(false);
		this.presenceText = "";
		this.city = "";
		this.emailDisabled = false;
		this.login = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.phone = in.readString();
		this.countryIso = in.readString();
		this.timeZone = in.readInt();
		this.birthday = new Date(in.readLong());
		this.sharePhone = Boolean.valueOf(in.readByte() == (byte) 1);
		this.presenceText = in.readString();
		this.city = in.readString();
		this.emailDisabled = in.readByte() == (byte) 1;
	}

	/**
	 * An empty string yields the date 1900-01-01. Any other input is parsed as yyyy-MM-dd with the
	 * US locale, e.g. "1985-03-07" gives 7 March 1985 in the default time zone.
	 */
	@SneakyThrows
	public static Date parseBirthday(String in) throws ParseException {
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		if ("".equals(in)) {
			return parser.parse("1900-01-01");
		}
		return parser.parse(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.login);
		out.writeString(this.firstName);
		out.writeString(this.lastName);
		out.writeString(this.email);
		out.writeString(this.phone);
		out.writeString(this.countryIso);
		out.writeInt(this.timeZone);
		// birthday and sharePhone are dereferenced here, so both must be non-null before writing.
		out.writeLong(this.birthday.getTime());
		out.writeByte((byte) (this.sharePhone.booleanValue() ? 1 : 0));
		out.writeString(this.presenceText);
		out.writeString(this.city);
		out.writeByte((byte) (this.emailDisabled ? 1 : 0));
	}
}
