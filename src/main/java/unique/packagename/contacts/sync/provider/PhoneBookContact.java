/*
 * Collects the data rows of one phone-book contact, keyed by display-formatted number. Rows from
 * our own account and rows from other accounts for the same number end up in one PhoneIds entry.
 * applyDelta is fed one row at a time and fills in row ids by MIME type; ids still at -1 mean no
 * such row was seen. parsePhoneDeltas separately turns a JSON payload's phones and emails arrays
 * into add or delete PhoneDelta records.
 */
package unique.packagename.contacts.sync.provider;

import android.accounts.Account;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o.a.sip.PhoneNumbers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of unique.packagename phone book contact. Each contact has a map of phone objects.
 */
public class PhoneBookContact {

	public long contactId;
	public long rawContactId;
	public String displayName;
	public boolean isPbxContact;
	public Map<String, PhoneIds> phones;

	public PhoneBookContact (long newContactId, String newDisplayName) {
		// Defaults are set first and then overwritten by the given id and name; rawContactId stays
		// -1 until applyDelta sees a row of our account.
		contactId = -1;
		rawContactId = -1;
		isPbxContact = false;
		displayName = "";
		phones = new HashMap<>();
		contactId = newContactId;
		displayName = newDisplayName;
	}
	
	/**
	 * Phones use key n and emails key e for the value, each with an integer id and an optional l
	 * login that becomes an empty string when absent. Missing arrays are skipped, so an empty
	 * object gives an empty list, while a missing id or value throws JSONException. Example:
	 * {"phones":[{"id":5,"n":"123"}]} gives one delta with contactId 5, number 123 and an empty
	 * login.
	 */
	public static List<PhoneDelta> parsePhoneDeltas(PhoneDelta.Type type, JSONObject json) throws JSONException {
		List<PhoneDelta> res = new ArrayList<>();
		JSONArray phones = json.optJSONArray("phones");
		if (phones != null ) {
			for (int i = 0; i < phones.length(); i++) {
				JSONObject phoneJSON = phones.getJSONObject(i);
				res.add(new PhoneDelta(type, phoneJSON.getInt("id"), phoneJSON.getString("n"), phoneJSON.optString("l")));
			}
		}
		JSONArray emails = json.optJSONArray("emails");
		if (emails != null) {
			for (int i = 0; i < emails.length(); i++) {
				JSONObject emailJSON = emails.getJSONObject(i);
				res.add(new PhoneDelta(type, emailJSON.getInt("id"), emailJSON.getString("e"), emailJSON.optString("l")));
			}
		}
		return res;
	}
	
	/**
	 * Row ids gathered for one number; -1 means no matching row was applied.
	 */
	public static class PhoneIds {

		public long foreignId;
		public long rawContactId;
		public long ourId;
		public long ourMimeTypedAudioId;
		public long ourMimeTypedAudioOutId;		
		public long ourMimeTypedVideoId;
		public long ourMimeTypedMessageId;
		public long ourMimeTypedMessageOutId;
		
		public int phoneType;
		public String phoneLabel;
		
		public String lookupKey;
		
		public PhoneIds() {
			foreignId = -1;
			rawContactId = -1;
			ourId = -1;
			ourMimeTypedAudioId = -1;
			ourMimeTypedVideoId = -1;
			ourMimeTypedMessageId = -1;
			ourMimeTypedAudioOutId = -1;
			ourMimeTypedMessageOutId = -1;
		}

		@Override public String toString() {

			final StringBuilder sb = new StringBuilder("PhoneIds{").append("foreignId=");
				sb.append(foreignId)
					.append(", ourId=").append(ourId)
					.append(", ourMimeTypedAudioId=").append(ourMimeTypedAudioId)
					.append(", ourMimeTypedAudioOutId=").append(ourMimeTypedAudioOutId)
					.append(", ourMimeTypedVideoId=").append(ourMimeTypedVideoId)
					.append(", ourMimeTypedMessageId=").append(ourMimeTypedMessageId)
					.append(", ourMimeTypedMessageOutId=").append(ourMimeTypedMessageOutId)
					.append(", phoneType=").append(phoneType)
					.append(", phoneLabel='").append(phoneLabel).append('\'')
					.append('}');
			return sb.toString();
		}
	}

	public static class PhoneDelta {
		
		public enum Type {ADD, DEL}
		
		public final Type type;
		public final int contactId;
		public final String number;
		public final String login;
		
		public PhoneDelta(Type type, int contactId, String number, String login) {
			super();
			this.type = type;
			this.contactId = contactId;
			this.number = number;
			this.login = login;
		}
		@Override public String toString() {

			final StringBuilder sb = new StringBuilder("PhoneDelta{").append("type=");
				sb.append(type)
						.append(", contactId=").append(contactId)
						.append(", number='").append(number).append('\'')
						.append(", login='").append(login).append('\'')
						.append('}');
			return sb.toString();
		}
	}

	public void applyDelta(Account account, String phone, int phoneType, String phoneLabel, String mimeType, String accountType, long rowId, long rawContactId) {
		// Using the formatted form as key lets differently written copies of a number share one
		// entry, as long as formatForDisplay maps them to the same string.
		String localPhone = PhoneNumbers.formatForDisplay(phone);
		PhoneIds e = phones.get(localPhone);
		if (e == null) {
			e = new PhoneIds();
			// Keeps the raw string of the first row seen for this key; later rows do not change
			// it.
			e.lookupKey = phone;
			phones.put(localPhone, e);
		}
		switch (mimeType) {
		case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
		case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:

			// Standard phone and email rows are split by owner. Rows of the given account set our
			// id and the contact's rawContactId. Rows of any other account record the foreign row,
			// its raw contact, type and label.
			if (accountType.equals(account.type)) {
				this.rawContactId = rawContactId;
				e.ourId = rowId;

				// A label starting with Xwebphone: marks the whole contact as a PBX contact;
				// nothing here resets it to false.
				if (!TextUtils.isEmpty(phoneLabel) && phoneLabel.startsWith("Xwebphone:")) {
					isPbxContact = true;
				}
			} else {
				e.foreignId = rowId;
				e.rawContactId = rawContactId;
				e.phoneType = phoneType;
				e.phoneLabel = phoneLabel;
			}
			
			break;

		// Each custom MIME type records one action row id; an unknown MIME type leaves the entry
		// created above with all ids at -1.
		case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone":
			e.ourMimeTypedAudioId = rowId;
			break;

		case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.phone.out":
			e.ourMimeTypedAudioOutId = rowId;
			break;

		case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video":
			e.ourMimeTypedVideoId = rowId;
			break;

		case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message":
			e.ourMimeTypedMessageId = rowId;
			break;

		case "vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.message.out":
			e.ourMimeTypedMessageOutId = rowId;
			break;
		}
	}

	@Override public String toString() {

		final StringBuilder sb = new StringBuilder("PhoneBookContact{").append("contactId=");
			sb.append(contactId)
				.append(", rawContactId=").append(rawContactId)
				.append(", isPbxContact=").append(isPbxContact)
				.append(", displayName='");
				sb.append(displayName).append('\'').append(", phones=").append(phones)
					.append('}');
		return sb.toString();
	}
}
