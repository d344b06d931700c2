/*
 * Reads contacts from the Android contacts provider and keeps them in five maps, keyed by contact
 * id, phone number, lookup key, event key and thread key. The lookup getters check READ_CONTACTS,
 * and several first call invalidateExpiredCache. They then return a cached entry or run a query.
 * queryContact reads phone-lookup rows, or account-scoped phone and email rows, and parses them
 * with readContacts. queryContactByPhone resolves each matching id through getContactById and
 * loadContact. A content observer stamps lastChangeTime when the contacts provider changes, and a
 * later lookup past that moment drops the caches. Two AsyncTask subclasses run the same lookups
 * off the calling thread and hand the result to a ContactCallback.
 */
package app.contacts.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.account.AppAccountAuthenticator;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.features.avatar.AvatarManager;

public class ContactsDao implements ContactSelectionMarker {
	/**
	 * Deadline in milliseconds after which cached contacts count as stale; 0 means no change is
	 * pending. It is static and shared by all instances: the first instance whose
	 * invalidateExpiredCache sees the deadline pass clears its own caches and resets the value to
	 * 0.
	 */
	public static long lastChangeTime;
	/**
	 * The data-row mime types that loadContact reads: phone, photo, email and the app's video row.
	 * The last entry must match the literal that loadContact compares against.
	 */
	public final static String[] PHONE_MIME_TYPES = new String[] {
			ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
			ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
			ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
			"vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video" };
	/**
	 * Joins to mimetype in ('…','…','…','…') AND contact_id =?, which leaves one placeholder that
	 * loadContact binds to the contact id.
	 */
	public final static String CONTACT_SELECTION = ("mimetype in ('"
			+ TextUtils.join("','", PHONE_MIME_TYPES) + "') AND "
			+ ContactsContract.Data.CONTACT_ID + " =?");
	/**
	 * loadContact reads these columns by position: 0 data id, 1 raw contact id, 2 mime type, 3
	 * account type, 4 to 6 DATA1 to DATA3, 7 DATA10, 8 DATA11, 9 DATA14. Reordering them breaks
	 * every index used there.
	 */
	public final static String[] DATA_PROJECTION = new String[] {
			ContactsContract.RawContacts.Entity.DATA_ID, ContactsContract.RawContacts.Entity._ID,
			ContactsContract.Data.MIMETYPE,
			ContactsContract.RawContacts.ACCOUNT_TYPE,
			ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
			ContactsContract.Data.DATA3, ContactsContract.Data.DATA10,
			ContactsContract.Data.DATA11, ContactsContract.Data.DATA14 };

	public ContentResolver resolver;
	public Context context;
	public ContactsChangeObserver observer;
	public ContactCaches cache = new ContactCaches();
	/**
	 * clearCache holds this monitor while it empties the maps; single map calls rely on the
	 * synchronizedMap wrappers instead.
	 */
	public Object cacheLock = new Object();

	public ContactsDao(Context context) {
		super();
		this.context = context;
		this.resolver = context.getContentResolver();
		// ContactsChangeObserver ignores its Handler argument, so changes are dispatched without
		// one.
		observer = new ContactsChangeObserver(null);

		try {
			// 0 is PackageManager.PERMISSION_GRANTED. The observer is registered only when both
			// read and write are granted, and with notifyForDescendants true, so a change under
			// any contact URI counts.
			if ((ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) &&
					(ContextCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS") == 0)) {
				resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
			}
		} catch (SecurityException e) {
			// A SecurityException from registration is logged and construction continues without
			// change tracking, so the caches then reset only through clearCache.
			Log.e("ContactsDAO", "", e);
		}

		clearCache();
	}

	public final void clearCache() {
		synchronized (cacheLock) {
			cache.byContactId.clear();
			cache.byLookupKey.clear();
			cache.byPhoneNumber.clear();
			cache.byEventKey.clear();
			cache.byThreadKey.clear();
		}
	}

	/**
	 * Folds the rows of a queryContact cursor into one Contact and closes the cursor. Columns by
	 * position are 0 contact id, 1 lookup key, 2 display name, 3 starred, 4 thumbnail URI, 5
	 * label, 6 type, 7 number and 8 photo URI. A null or empty cursor returns the passed contact
	 * unchanged, so a null contact and no rows give null. Passing an existing contact lets a
	 * second query append phones to it.
	 */
	public final Contact readContacts(String remoteNumber, Cursor cursor,
			Contact contact) {
		if (cursor != null) {
			// Lookup the contact
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				// The header fields are rewritten when no contact exists yet, when the row belongs
				// to another contact id, or when the row's number equals the queried one.
				// Otherwise only a phone is added, so a later row of a different contact replaces
				// the header but keeps the phones gathered so far.
				if ((contact == null) || (contact.id != contactId)
						|| (remoteNumber.equals(cursor.getString(7)))) {
					if (contact == null) {
						contact = new Contact();
					}

					contact.id = contactId;
					contact.sortKey = cursor.getString(1);
					contact.name = cursor.getString(2);
					contact.avatarExist = (cursor.getInt(3) == 1);
					contact.setAvatarUrl(cursor.getString(4));
					contact.note = cursor.getString(8);
				}

				String number = cursor.getString(7);
				int type = cursor.getInt(6);
				String label = cursor.getString(5);
				// Tagged label rows become app phones through buildPhone; every other row goes
				// through Phone.createPhone.
				if ((!TextUtils.isEmpty(label)) && (label.startsWith("Xwebphone"))) {
					int revIdx = cursor
							.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
					// getColumnIndex returns -1 for an absent column, and the > 0 test also skips
					// index 0. With queryContact's inbound projection, _id is at 9 and
					// raw_contact_id at 10, so both are read. With the phone-lookup projection,
					// raw_contact_id is absent and _id sits at 0, so revision stays -1 and
					// contact.revision is left unchanged.
					if (revIdx > 0) {
						contact.revision = cursor.getLong(revIdx);
					}
					int idx = cursor.getColumnIndex(ContactsContract.Data._ID);
					long revision = -1L;
					if (idx > 0) {
						revision = cursor.getLong(idx);
					}
					Phone phone = buildPhone(remoteNumber, label, type,
							revision);
					contact.addPhone(phone);
				} else {
					contact.addPhone(Phone.createPhone(remoteNumber, type,
							cursor.getString(5)));
				}
			}
			cursor.close();
		}

		return contact;
	}
	/**
	 * A cached null is returned like any other entry, so a missing id is queried only once until
	 * the caches are cleared. On a miss, the result of loadContact is stored whether or not it is
	 * null.
	 */
	public Contact getContactById(Long contactId) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			invalidateExpiredCache();
			if (cache.byContactId.containsKey(contactId)) {
				return cache.byContactId.get(contactId);
			}
			Contact contact = loadContact(contactId.longValue(), null);
			cache.byContactId.put(contactId, contact);
			return contact;
		} else {
			return null;
		}
	}

	/**
	 * Resolves the contact behind an event, keyed by gcFrom for group chats and by number
	 * otherwise, and caches the result under that key even when it is null. A group event with an
	 * empty gcFrom returns null without caching. inbound selects queryContactByPhone; otherwise
	 * queryContact is used.
	 */
	public Contact getContactForEvent(EventData event, boolean inbound) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			invalidateExpiredCache();
			if (event.isGroupChat()) {
				if (cache.byEventKey.containsKey(event.gcFrom)) {
					return cache.byEventKey.get(event.gcFrom);
				}
			} else if (cache.byEventKey.containsKey(event.number)) {
				return cache.byEventKey.get(event.number);
			}
			Contact contact;
			if (inbound) {
				if (event.isGroupChat()) {
					if (!TextUtils.isEmpty(event.gcFrom)) {
						contact = queryContactByPhone(event.gcFrom, null,
								true);
						cache.byEventKey.put(event.gcFrom, contact);
					} else {
						contact = null;
					}
				} else {
					// When the thread's data carries a lookup key under th_data1, the contact is
					// resolved directly through getContactByLookupKey, which also fills
					// byThreadKey. An empty or missing key falls back to a query by number.
					if (event.thread != null) {
						String lookupKey = event.thread.data
								.get("th_data1");
						if (TextUtils.isEmpty(lookupKey)) {
							// !event.pay is passed as lookupOnly. An unpaid event searches the app
							// account's rows by their sync columns; a paid one goes through the
							// provider's phone lookup.
							contact = queryContactByPhone(event.number,
									event.displayName, !event.pay);
						} else {
							contact = getContactByLookupKey(lookupKey);
						}
					} else {
						contact = queryContactByPhone(event.number,
								event.displayName, !event.pay);
					}
					cache.byEventKey.put(event.number, contact);
				}
			} else if (event.isGroupChat()) {
				if (!TextUtils.isEmpty(event.gcFrom)) {
					// For outbound group events, the sender is matched through queryContact's
					// inbound mode, which reads account phone rows and then email rows.
					contact = queryContact(event.gcFrom, null, true);
					cache.byEventKey.put(event.gcFrom, contact);
				} else {
					contact = null;
				}
			} else {
				if (event.thread != null) {
					String lookupKey = event.thread.data
							.get("th_data1");
					if (TextUtils.isEmpty(lookupKey)) {
						contact = queryContact(event.number,
								event.displayName, !event.pay);
					} else {
						contact = getContactByLookupKey(lookupKey);
					}
				} else {
					contact = queryContact(event.number, event.displayName,
							!event.pay);
				}
				cache.byEventKey.put(event.number, contact);
			}
			return contact;
		} else {
			return null;
		}
	}
	/**
	 * The callback can run synchronously on the calling thread: when permission is denied, when a
	 * group event has an empty gcFrom, or on a cache hit. Only a cache miss starts an
	 * EventContactTask, whose callback runs in onPostExecute on the main thread.
	 */
	public void getContactForEventAsync(EventData event, boolean inbound,
			ContactCallback callback) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			if (event.isGroupChat()) {
				if (TextUtils.isEmpty(event.gcFrom)) {
					callback.onContactSelected(null);
					return;
				}
			}
			invalidateExpiredCache();
			if (event.isGroupChat()) {
				if (cache.byEventKey.containsKey(event.gcFrom)) {
					callback.onContactSelected(cache.byEventKey
							.get(event.gcFrom));
					return;
				}
			} else if (cache.byEventKey.containsKey(event.number)) {
				callback.onContactSelected(cache.byEventKey
						.get(event.number));
				return;
			}
			new EventContactTask(inbound, callback)
			.execute(new EventData[] { event });
		} else {
			callback.onContactSelected(null);
		}
	}
	/**
	 * Both branches pass true, so either way the app account's rows are searched. inbound uses the
	 * byLookupKey cache with queryContactByPhone. Otherwise it uses the byPhoneNumber cache with
	 * queryContact, which also matches email addresses that contain the number.
	 */
	public Contact getContactByNumber(String phoneNumber, String phoneLabel,
			boolean inbound) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			Contact contact;
			if (TextUtils.isEmpty(phoneNumber)) {
				contact = null;
			} else {
				if (inbound) {
					contact = lookupCachedContact(phoneNumber,
							phoneLabel, true);
				} else {
					contact = getCachedContactByNumber(phoneNumber,
							phoneLabel, true);
				}
			}
			return contact;
		} else {
			return null;
		}
	}
	/**
	 * Always queries and never reads a cache, but stores the result. lookupOnly goes through
	 * queryContactByPhone and refreshes byLookupKey, byThreadKey and byContactId. Otherwise
	 * queryContact runs in phone-lookup mode and refreshes byPhoneNumber.
	 */
	public Contact getContactByPhone(String phoneNumber, String phoneLabel,
			boolean lookupOnly) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			Contact contact;
			if (TextUtils.isEmpty(phoneNumber)) {
				contact = null;
			} else if (lookupOnly) {
				contact = queryContactByPhone(phoneNumber, phoneLabel,
						lookupOnly);
				cache.byLookupKey.put(phoneNumber, contact);
				if (contact != null) {
					cache.byThreadKey.put(contact.sortKey, contact);
					cache.byContactId.put(contact.id, contact);
				}
			} else {
				contact = queryContact(phoneNumber, phoneLabel, lookupOnly);
				cache.byPhoneNumber.put(phoneNumber, contact);
			}
			return contact;
		} else {
			return null;
		}
	}

	/**
	 * Always queries and overwrites byThreadKey. The id -1 goes unused whenever the key is
	 * non-empty, because loadContact then takes the lookup-key branch.
	 */
	public Contact getContactByLookupKey(String lookupKey) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			invalidateExpiredCache();
			Contact contact = loadContact(-1L, lookupKey);
			cache.byThreadKey.put(lookupKey, contact);
			return contact;
		} else {
			return null;
		}
	}

	/**
	 * Both paths pass false down, so both use the provider's phone lookup. lookupOnly goes through
	 * byLookupKey and resolves ids via getContactById; otherwise byPhoneNumber is used, with rows
	 * parsed by readContacts.
	 */
	public Contact findContact(String phoneNumber, boolean lookupOnly) {
		Contact contact;
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			invalidateExpiredCache();
			if (TextUtils.isEmpty(phoneNumber)) {
				contact = null;
			} else if (lookupOnly) {
				contact = lookupCachedContact(phoneNumber, null, false);
			} else {
				contact = getCachedContactByNumber(phoneNumber, null, false);
			}
		} else {
			contact = null;
		}
		return contact;
	}

	/**
	 * Uncached. An unpaid URI queries the account's phone and email rows, and a paid one uses the
	 * phone lookup.
	 */
	public Contact getContactByUri(SipFormattedUri sipUri) {
		if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
			return queryContact(sipUri.getNumber(), sipUri.displayName,
					!sipUri.paid);
		} else {
			return null;
		}
	}

	/**
	 * A hit returns the stored value even if it is null. On a miss, the result is stored under the
	 * number in byLookupKey and, when found, under its lookup key in byThreadKey and its id in
	 * byContactId, so a later getContactById for that id is answered from cache.
	 */
	public final Contact lookupCachedContact(String phoneNumber, String phoneLabel, boolean hasAccount) {
		Contact contact;
		if (cache.byLookupKey.containsKey(phoneNumber)) {
			contact = cache.byLookupKey.get(phoneNumber);
		} else {
			contact = queryContactByPhone(phoneNumber, phoneLabel, hasAccount);
			cache.byLookupKey.put(phoneNumber, contact);
			if (contact != null) {
				cache.byThreadKey.put(contact.sortKey, contact);
				cache.byContactId.put(contact.id, contact);
			}
		}

		return contact;
	}

	/**
	 * Finds contact ids for a number and returns the Contact for the last row with a positive id.
	 * Each id is resolved through getContactById, so the contact is loaded in full by loadContact
	 * and cached by id. lookupOnly searches only the app account's phone rows whose sync columns
	 * match; otherwise the provider's phone-lookup filter is used.
	 */
	public final Contact queryContactByPhone(String phoneNumber, String phoneLabel,
			boolean lookupOnly) {
		Cursor c = null;
		if (lookupOnly) {
			Account account = AppAccountAuthenticator.getAccount(context);
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
					.buildUpon().appendQueryParameter("account_name", account.name)
					.appendQueryParameter("account_type", account.type).build();
			String[] vars;
			// Without a label, the number is bound to both placeholders, so it can match either
			// sync column. With a label, data_sync2 must equal the label or data_sync1 the number.
			if (TextUtils.isEmpty(phoneLabel)) {
				vars = new String[] { phoneNumber, phoneNumber };
			} else {
				vars = new String[] { phoneLabel, phoneNumber };
			}
			c = resolver.query(uri, new String[] { "contact_id", "lookup" },
					"data_sync2=? OR data_sync1=?", vars, null);
		} else {
			c = resolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber)),
					new String[] { "_id", "lookup" }, null, null, null);
		}
		Contact contact = null;
		if (c != null) {
			while (c.moveToNext()) {
				if (c.getLong(0) > 0L) {
					contact = getContactById(c.getLong(0));
				}
			}
			c.close();
		}

		return contact;
	}

	/**
	 * simTag and isInbound are passed on as queryContact's label and inbound mode. A stored null
	 * also counts as a hit.
	 */
	public final Contact getCachedContactByNumber(String phoneNumber, String simTag, boolean isInbound) {
		Contact contact;
		if (cache.byPhoneNumber.containsKey(phoneNumber)) {
			contact = cache.byPhoneNumber.get(phoneNumber);
		} else {
			contact = queryContact(phoneNumber, simTag, isInbound);
			cache.byPhoneNumber.put(phoneNumber, contact);
		}
		return contact;
	}

	/**
	 * Parses a tagged data value. <tag>:12345:C gives local number 12345, marked active and
	 * verified; flag A gives only active and B only verified; <tag>:12345 gives neither. A value
	 * with no colon keeps the whole value as its local number and leaves login false. Type 0, the
	 * custom phone type, gets the tag as its label, while other types keep a null label. revision
	 * becomes the phone's priority.
	 */
	public final Phone buildPhone(String remoteNumber, String data, int type, long revision) {
		boolean active;
		String label = null;
		boolean verified;
		boolean login = false;
		String localNumber = data;
		if (data.startsWith("Xwebphone")) {
			// Format: Xwebphone:<number>[:<flag>]
			String[] tokens = data.split(":");
			active = (tokens.length == 3)
					&& ((tokens[2].equals("A")) || (tokens[2].equals("C")));
			verified = (tokens.length == 3)
					&& ((tokens[2].equals("B")) || (tokens[2].equals("C")));
			if (tokens.length >= 2) {
				localNumber = tokens[1];
				login = true;
			}
			if (type == 0) {
				label = "Xwebphone";
			}
		} else {
			verified = false;
			active = false;
		}
		Phone phone = new Phone(remoteNumber, localNumber, type,
				label, false);
		phone.priority = revision;
		phone.active = active;
		phone.verified = verified;
		// A row naming the app login (Xwebphone:<login>) joins the phone rows as that buddy's app
		// phone: still addressed by the number, but not a plain phone number.
		phone.isPhoneNumber = phone.isPhoneNumber && !login;
		return phone;
	}

	/**
	 * Example: a change at t=1000 ms sets lastChangeTime to 11000. A lookup at 5000 keeps the
	 * caches; the first lookup after 11000 clears them and resets the stamp to 0, so later lookups
	 * skip clearing until the next change.
	 */
	public final void invalidateExpiredCache() {
		if ((lastChangeTime != 0L) && (System.currentTimeMillis() > lastChangeTime)) {
			clearCache();
			lastChangeTime = 0L;
		}
	}

	/**
	 * Loads the contact row by lookup key when contactUri is non-empty and by id otherwise, then
	 * reads its data rows with CONTACT_SELECTION. It returns null before the data query when no
	 * contact row comes back. The contact columns by position are 0 id, 1 lookup key, 2 name, 3
	 * starred, 4 thumbnail URI and 5 photo URI.
	 */
	public Contact loadContact(long contactId, String contactUri) {
		Contact contact;
		// Cursor to load the contact details.
		Cursor c = null;

		// Without a lookup key, select by id.
		if (TextUtils.isEmpty(contactUri)) {
			c = resolver
					.query(ContactsContract.Contacts.CONTENT_URI,
							new String[] { "_id", "lookup", "display_name",
									"starred", "photo_thumb_uri", "photo_uri" },
							"_id = " + contactId, null, null);
		} else {
			c = resolver.query(Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactUri),
					new String[] { "_id", "lookup", "display_name",
					"starred", "photo_thumb_uri", "photo_uri" },
					null, null, null);
		}

		// Read the contents.
		contact = null;
		if (c != null) {
			if (c.moveToNext()) {
				contact = new Contact();

				// The id is taken from the row so that the lookup-key path, called with -1, binds
				// the real id in the data query; a key that resolves to id 42 binds "42".
				contactId = contact.id = c.getLong(0);
				contact.sortKey = c.getString(1);
				contact.name = c.getString(2);
				contact.avatarExist = (c.getInt(3) == 1);
				contact.avatarUrl = c.getString(4);
				contact.note = c.getString(5);
			}

			c.close();
		}

		// If no contact was loaded, there is nothing more to read.
		if (contact == null) {
			return null;
		}

		// Read the contact's data rows.
		Account account = AppAccountAuthenticator.getAccount(context);
		c = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, DATA_PROJECTION,
				CONTACT_SELECTION, new String[] { Long.toString(contactId) }, null);

		// Process cursor.
		if (c != null) {
			while (c.moveToNext()) {
				String mimeType = c.getString(2);
				if ((ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
						.equals(mimeType))
						|| (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
								.equals(mimeType))) {
					String remoteNumber = c.getString(4);
					int type = c.getInt(5);
					String localNumber = c.getString(6);
					// Rows of the app account set contact.revision to their raw contact id. Rows
					// of other accounts that pass the skip test below are recorded in linkedIds
					// and still add their phones.
					if (account.type.equals(c.getString(3))) {
						contact.revision = c.getLong(1);

						// Numbers tagged "Xwebphone" carry application
						// account data.
						if ((!TextUtils.isEmpty(localNumber))
								&& (localNumber.startsWith("Xwebphone"))) {
							Phone phone = buildPhone(remoteNumber, localNumber,
									type, c.getLong(0));
							contact.addPhone(phone);
						} else {
							Phone phone = Phone.createPhone(remoteNumber, type, localNumber);
							contact.addPhone(phone);
						}
					} else if ((c.getString(3) != null)
							&& (c.getString(3).contains("whatsapp"))
							&& (!account.type.contains("google"))
							&& (!account.type.contains("phone"))) {
						// Skip WhatsApp linked contacts.
					} else {
						// Remember the linked raw contact and add its phone.
						long revision = c.getLong(1);
						contact.linkedIds.add(Long.valueOf(revision));

						if ((!TextUtils.isEmpty(localNumber))
								&& (localNumber.startsWith("Xwebphone"))) {
							Phone phone = buildPhone(remoteNumber, localNumber, type, c.getLong(0));
							contact.addPhone(phone);
						} else {
							Phone phone = Phone.createPhone(remoteNumber, type, localNumber);
							contact.addPhone(phone);
						}
					}
				} else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
						.equals(mimeType)) {
					// Only the application account's photo is used.
					if (account.type.equals(c.getString(3))) {
						// The avatar points at the raw contact URI, and a display-photo URI built
						// from DATA14 (column 9) goes into note.
						contact.setAvatarUrl(ContentUris.withAppendedId(
								ContactsContract.RawContacts.CONTENT_URI,
								c.getLong(1)).toString());
						contact.note = ContentUris.withAppendedId(
								ContactsContract.DisplayPhoto.CONTENT_URI,
								c.getLong(9)).toString();
					}
				} else if ("vnd.android.cursor.item/vnd.com.cloudphone.xwebphone.video"
						.equals(mimeType)) {
					// Video rows of the app account take the number from DATA10 (column 7) and
					// store a local video path, a thumbnail URL and the number in firstName,
					// lastName and nickname.
					if (account.type.equals(c.getString(3))) {
						String number = c.getString(7);
						if (!TextUtils.isEmpty(number)) {
							contact.firstName = AvatarManager.getContactVideoPath(number);
							contact.lastName = VippieApplication.getAppState().buildUrl("avatar/video/thumbnail/" + number);
							contact.nickname = number;
						}
						c.getLong(8);
					}
				}
			}

			// Close the data cursor.
			c.close();
		}

		return contact;
	}

	/**
	 * An empty number gives null. In inbound mode, the account's phone rows are matched on their
	 * sync columns, then email rows of any account whose address contains the number are read;
	 * with LIKE %123%, for example, "a123b@x" matches. Both cursors go through readContacts, so
	 * email rows append to the same contact or create one. Otherwise the phone-lookup filter is
	 * used, and its projection puts label, type, number and photo URI at positions 5 to 8 to match
	 * readContacts.
	 */
	public Contact queryContact(String phoneNumber,
			String contactLabel, boolean inbound) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}
		Contact contact;
		Cursor cursor;
		if (inbound) {
			Account account = AppAccountAuthenticator.getAccount(context);
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
					.buildUpon().appendQueryParameter("account_name", account.name)
					.appendQueryParameter("account_type", account.type).build();
			String[] selectionArgs;
			if (TextUtils.isEmpty(contactLabel)) {
				selectionArgs = new String[] { phoneNumber, phoneNumber };
			} else {
				selectionArgs = new String[] { contactLabel, phoneNumber };
			}
			// The projection order matches readContacts' positions; _id at 9 and raw_contact_id at
			// 10 feed the phone priority and the contact revision for tagged rows.
			String[] phoneColumns = new String[] { "contact_id", "lookup",
					"display_name", "starred",
					"photo_thumb_uri", "data3", "data2",
					"data1", "photo_uri", "_id", "raw_contact_id" };
			cursor = resolver.query(uri, phoneColumns,
					"data_sync2=? OR data_sync1=?",
					selectionArgs, null);
			contact = readContacts(phoneNumber, cursor, null);

			String[] emailColumns = new String[] { "contact_id", "lookup",
					"display_name", "starred",
					"photo_thumb_uri", "data3", "data2", "data1",
					"photo_uri", "_id", "raw_contact_id" };
			Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI
					.buildUpon().build();
			cursor = resolver.query(emailUri, emailColumns, "data1 LIKE ?", new String[] {
					"%" + phoneNumber + "%" }, null);

			contact = readContacts(phoneNumber, cursor, contact);
		} else {
			cursor = resolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber)),
					new String[] { "_id", "lookup",
					"display_name", "starred",
					"photo_thumb_uri", "label",
					"type", "number",
					"photo_uri" },
					null, null, null);
			contact = readContacts(phoneNumber, cursor, null);
		}

		return contact;
	}

	/**
	 * Raw AsyncTask, so execute must be given an EventData[], because doInBackground casts its
	 * params to that type. createIfMissing is passed as getContactForEvent's inbound flag, and the
	 * result reaches the callback in onPostExecute.
	 */
	public class EventContactTask extends AsyncTask {
		public final boolean		createIfMissing;
		public final ContactCallback	callback;

		public EventContactTask(boolean createIfMissing, ContactCallback callback) {
			this.createIfMissing = createIfMissing;
			this.callback = callback;
		}

		@Override
		public Object doInBackground(Object[] params) {
			EventData[] e = (EventData[]) params;
			Contact contact = getContactForEvent(e[0], createIfMissing);
			return contact;
		}
		@Override
		public void onPostExecute(Object contactObject) {
			Contact contact = (Contact) contactObject;
			callback.onContactSelected(contact);
		}
	}

	/**
	 * A stored null means the key was looked up and not found, which is why readers test
	 * containsKey. byThreadKey is keyed by contact lookup key, and byEventKey by event number or
	 * group sender.
	 */
	public static class ContactCaches {
		//contactId, Contact
		public Map<Long, Contact> byContactId = Collections.synchronizedMap(new HashMap<Long, Contact>());
		//phone number, Contact
		public Map<String, Contact> byLookupKey = Collections.synchronizedMap(new HashMap<String, Contact>());
		public Map<String, Contact> byPhoneNumber = Collections.synchronizedMap(new HashMap<String, Contact>());
		public Map<String, Contact> byEventKey = Collections.synchronizedMap(new HashMap<String, Contact>());
		public Map<String, Contact> byThreadKey = Collections.synchronizedMap(new HashMap<String, Contact>());
	}

	/**
	 * The handler argument is dropped. Each change under the contacts provider moves
	 * lastChangeTime to 10 s after that change, so a burst of changes keeps pushing the deadline
	 * back, and one clear happens at the first lookup after it.
	 */
	public static class ContactsChangeObserver extends ContentObserver {
		public ContactsChangeObserver(Handler handler) {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			if (uri.toString().startsWith("content://com.android.contacts")) {
				lastChangeTime = new Date().getTime() + 10000L;
			}
		}
	}

	/**
	 * execute must receive a String[] whose first element is the number. createIfMissing selects
	 * queryContactByPhone with lookupOnly = byPhone and fills byLookupKey, byContactId and
	 * byThreadKey. Otherwise queryContact runs with inbound = byPhone and fills byPhoneNumber.
	 * Neither path reads the caches first.
	 */
	public class ContactLookupTask extends AsyncTask {
		public final boolean		createIfMissing;
		public boolean			byPhone;
		public final ContactCallback	callback;

		public ContactLookupTask(boolean createIfMissing, ContactCallback callback, boolean byPhone) {
			this.createIfMissing = createIfMissing;
			this.callback = callback;
			this.byPhone = byPhone;
		}

		@Override
		public Object doInBackground(Object[] params) {
			String[] p = (String[]) params;
			Contact contact;
			if (createIfMissing) {
				contact = queryContactByPhone(p[0], null, byPhone);
				cache.byLookupKey.put(p[0], contact);
				if (contact != null) {
					cache.byContactId.put(contact.id, contact);
					cache.byThreadKey.put(contact.sortKey, contact);
				}
			} else {
				contact = queryContact(p[0], null, byPhone);
				cache.byPhoneNumber.put(p[0], contact);
			}

			return contact;
		}
		@Override
		public void onPostExecute(Object contactObject) {
			Contact contact = (Contact) contactObject;
			callback.onContactSelected(contact);
		}
	}
}
