/*
 * Stores and reads contact presence through the Android contacts provider. updatePresences first
 * turns each login's presence into a StatusUpdates row, matching logins to raw contacts by SYNC1,
 * and inserts the rows on a background thread. Then, when contact sync and both contacts
 * permissions are allowed, it finds contacts whose avatar needs refreshing and downloads them
 * through storeAvatars. getPresence reads presence back from a contact or from StatusUpdates by IM
 * handle, mapping provider modes to app codes with toPresenceMode. The avatar phase removes
 * entries from the caller's map, so callers must pass a mutable map they no longer need.
 */
package presence.storage;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jalvatra.contacts.ContactForSync;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unique.packagename.features.avatar.AvatarAction;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import app.account.AppAccountAuthenticator;
import app.contacts.sync2.BatchOperation;
import app.contacts.sync.ContactOperations;
import app.http.BinaryHttpRequestAsyncTask;
import app.http.HttpRequestAsyncTask;
import app.profile.ProfileEditor;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.account2.SettingsManagerImpl;
import o.a.sip.PresenceInfo;

public class ContactsPresenceStore implements PresenceStore {
	public final Context context;

	public ContactsPresenceStore(Context context) {
		this.context = context;
	}

	@Override
	public void updatePresences(Map<String, ? extends PresenceInfo> updates) {
		ArrayList<ContentValues> preparedValues = new ArrayList<ContentValues>();
		for (Map.Entry<String, ? extends PresenceInfo> entry: updates.entrySet()) {
			String login = entry.getKey();
			PresenceInfo rlmiInfo = entry.getValue();
			ContentValues values = new ContentValues();
			// The account is looked up again for every entry; with no account the entry is skipped
			// and gets no status row.
			Account account = AppAccountAuthenticator.getAccount(context);
			if (account == null) {
				continue;

			}
			// Finds the raw contact whose SYNC1 equals the login. Only the first match is used;
			// with none, values stays empty and the login produces nothing.
			Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts.SYNC1}, ContactsContract.RawContacts.SYNC1 + " = ?", new String[] {login}, null);

			try {
				if (cursor != null && cursor.moveToFirst()) {
					// The IM handle is the SYNC1 value just matched, which equals the login, so
					// getPresence can later find the row by login.
					values.put(ContactsContract.StatusUpdates.IM_HANDLE, cursor.getString(0));
					values.put(ContactsContract.StatusUpdates.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM);
					values.put(ContactsContract.StatusUpdates.IM_ACCOUNT, account.name);
					values.put(ContactsContract.StatusUpdates.CUSTOM_PROTOCOL, "Xwebphone");
					// app presence code to ContactsContract status mode
					final int presenceMode;
					// Codes 2, 5 and 4 map to available, do-not-disturb and away; any other code
					// to offline.
					switch (rlmiInfo.presenceStatus) {
						case 2:
							presenceMode = ContactsContract.StatusUpdates.AVAILABLE;
							break;
						case 5:
							presenceMode = ContactsContract.StatusUpdates.DO_NOT_DISTURB;
							break;
						case 4:
							presenceMode = ContactsContract.StatusUpdates.AWAY;
							break;
						default:
							presenceMode = ContactsContract.StatusUpdates.OFFLINE;
					}

					// Code 0 leaves the PRESENCE column out, so the row sets text or time without
					// a mode. Every other code writes a mode; for example, code 7 writes OFFLINE.
					if (rlmiInfo.presenceStatus != 0)
						values.put(ContactsContract.StatusUpdates.PRESENCE, presenceMode);

					/* status update */
					if (rlmiInfo.presenceText != null)
						values.put(ContactsContract.StatusUpdates.STATUS, rlmiInfo.presenceText);

					/* timestamp update */
					if (rlmiInfo.lastUpdate > 0L) {
						// A positive lastUpdate is written as the status timestamp. Zero or
						// negative skips both the timestamp and the status carry-over below.
						values.put(ContactsContract.StatusUpdates.STATUS_TIMESTAMP, rlmiInfo.lastUpdate);
						//include existing status if there is one
						if (rlmiInfo.presenceText == null) {
							// With no new text, the current status is read back through
							// getPresence with id -1, which takes the StatusUpdates branch.
							// Example: a current "Busy" is written as "Busy ", and "Busy " as
							// "Busy".
							String existingStatus = getPresence(login, -1).presenceText;
							if (existingStatus == null) {
								// A missing current status becomes a single space.
								values.put(ContactsContract.StatusUpdates.STATUS, " ");
							} else {
								//toggle a trailing space so the stored status value changes
								if (existingStatus.equals(existingStatus.trim()))
									values.put(ContactsContract.StatusUpdates.STATUS, existingStatus + " ");
								else
									values.put(ContactsContract.StatusUpdates.STATUS, existingStatus.trim());
							}
						}

					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Only entries that matched a raw contact add a row.
			if (values.size() > 0)
				preparedValues.add(values);
		}
		ContentValues[] valuesArray = preparedValues.toArray(new ContentValues[preparedValues.size()]);
		// The insert runs on its own thread, so this method returns before the rows are written.
		// It is skipped when no account exists or nothing was prepared.
		if (AppAccountAuthenticator.hasAccount(context) && valuesArray.length > 0) {
			new StatusInsertThread(valuesArray).start();
		}

		// The avatar phase runs only when app contact sync is allowed and both contacts
		// permissions are granted; otherwise the method ends after scheduling the status rows.
		if (SettingsManagerImpl.getInstance().checkContactsSyncPermission() &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {


			Account account = AppAccountAuthenticator.getAccount(context);
			if (account == null)
				return;
			// Adding the account name and type to the Data URI limits the search to rows of the
			// app account.
			Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
					.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
					.build();


			List<ContactForSync> forPhotoPresence = new ArrayList<>();
			// Looks up photo data rows whose SYNC1 is one of the updated logins. SYNC2 is read as
			// the stored avatar timestamp; CONTACT_ID and RAW_CONTACT_ID fill id and revision.
			Cursor photoSearchCursor = context.getContentResolver().query(dataUri, new String[] {ContactsContract.Data.SYNC1, ContactsContract.Data.SYNC2, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data._ID}
					, ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.Data.SYNC1 + " in (" + toSqlList(updates.keySet()) + ")", null, null);

			if (photoSearchCursor != null) {
				while (photoSearchCursor.moveToNext()) {
					String login = photoSearchCursor.getString(0);
					PresenceInfo info = updates.get(login);
					if (info != null) {
						long avatarUpdateTimestamp = photoSearchCursor.getLong(1);
						// Only a stored timestamp older than avatarLastChange queues a download.
						// Example: stored 100 with new 150 queues it; stored 150 does not.
						if (avatarUpdateTimestamp < info.avatarLastChange) {
							ContactForSync contactForSync = new ContactForSync();
							contactForSync.mLogin = login;
							contactForSync.id = photoSearchCursor.getLong(2);
							contactForSync.mAvatarTimestamp = info.avatarLastChange;
							contactForSync.revision = photoSearchCursor.getLong(3);
							// Both mAvatarPath and avatarUrl point at the photo data row by its
							// _ID.
							contactForSync.mAvatarPath = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoSearchCursor.getInt(4)).toString();
							contactForSync.avatarUrl = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoSearchCursor.getInt(4)).toString();
							forPhotoPresence.add(contactForSync);
						}
						// Every login with a photo row is removed from updates, queued or not, so
						// the raw-contact pass below handles only logins without one. This changes
						// the caller's map.
						updates.remove(login);
					}

				}
				photoSearchCursor.close();
			}


			Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
					.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
					.build();

			List<ContactForSync> forParsePresence = new ArrayList<>();
			ArrayList<String> withAvatar = new ArrayList<>();
			// Only remaining logins with a positive avatarLastChange are searched for; the rest
			// get no avatar work.
			for (Map.Entry<String, ? extends PresenceInfo> entry : updates.entrySet()) {
				if (entry.getValue().avatarLastChange > 0L)
					withAvatar.add(entry.getKey());
			}


			// Every raw contact of the account with a matching SYNC1 is queued without a timestamp
			// check, since there is no photo row to compare against. revision holds the raw
			// contact _ID.
			Cursor rawContactSearchCursor = context.getContentResolver().query(rawContactUri, new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SYNC1}
					, ContactsContract.RawContacts.SYNC1 + " in (" + toSqlList(withAvatar) + ")", null, null);

			if (rawContactSearchCursor != null) {
				while (rawContactSearchCursor.moveToNext()) {
					String login = rawContactSearchCursor.getString(1);
					PresenceInfo info = updates.get(login);
					if (info != null) {
						ContactForSync contactForSync = new ContactForSync();
						contactForSync.mLogin = login;
						contactForSync.mAvatarTimestamp = info.avatarLastChange;
						contactForSync.revision = rawContactSearchCursor.getLong(0);
						forParsePresence.add(contactForSync);
					}

				}
				rawContactSearchCursor.close();
			}

			// isParse true makes storeAvatars call addPhoto for contacts without a photo row;
			// false uses addPhotoAndRegisterUris with the existing row URI.
			if (!forParsePresence.isEmpty())
				storeAvatars(account, forParsePresence, true);

			if (!forPhotoPresence.isEmpty())
				storeAvatars(account, forPhotoPresence, false);
		}
	}

	// Quotes each login for use inside an SQL "in (...)" list
	private static String toSqlList(Iterable<String> logins) {
		// sqlEscapeString wraps each value in single quotes and doubles inner quotes; for example,
		// a and b'c give 'a','b''c'. An empty input gives '' so the in list stays valid SQL, and a
		// null login becomes the text null.
		List<String> quoted = new ArrayList<>();
		for (String login : logins)
			quoted.add(DatabaseUtils.sqlEscapeString(String.valueOf(login)));
		return quoted.isEmpty() ? "''" : TextUtils.join(",", quoted);
	}

	public class StatusInsertThread extends Thread {

		public final ContentValues[] values;

		public StatusInsertThread(ContentValues[] values) {
			this.values = values;
		}

		@Override
		public void run() {
			// Writes all prepared status rows in one bulkInsert call.
			context.getContentResolver().bulkInsert(ContactsContract.StatusUpdates.CONTENT_URI, values);
		}
	}

	/**
	 * Downloads each contact's avatar in turn and queues the provider writes on one shared
	 * BatchOperation.
	 */
	public final void storeAvatars(Account account, List<ContactForSync> contactForSyncLogins, boolean isParse) {

		final HttpRequestAsyncTask requestAsyncTask = new BinaryHttpRequestAsyncTask(context);
		final BatchOperation batchOperation = new BatchOperation(this.context, this.context.getContentResolver());
		final ProfileEditor pe = ProfileManager.getCurrentProfile().edit();
		for (ContactForSync contactForSync : contactForSyncLogins) {
			AvatarAction avatarGetAction;
			avatarGetAction = new AvatarAction(contactForSync.mLogin, context);
			avatarGetAction.actionType = AvatarAction.TYPE.get;
			// onPreExecute and doInBackground are called directly, so each download runs
			// synchronously on the calling thread, one contact after another.
			requestAsyncTask.onPreExecute();
			final HttpActionResponse response = requestAsyncTask.doInBackground(new IHttpAction[] {avatarGetAction});
			final ContactOperations contactOp = new ContactOperations(contactForSync.revision, batchOperation);

			// A response that is not OK leaves that contact untouched, but earlier queued
			// operations still apply below.
			if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
				byte[] httpResponseAsBytes = (byte[]) response.getData();
				// More than three bytes counts as image data. Anything shorter, or null, writes a
				// null photo instead.
				if (httpResponseAsBytes != null && httpResponseAsBytes.length > 3) {
					if (!isParse)
						contactOp.addPhotoAndRegisterUris(Uri.parse(contactForSync.mAvatarPath), httpResponseAsBytes, contactForSync.mLogin, contactForSync.mAvatarTimestamp, contactForSync.id, contactForSync.revision);
					else
						contactOp.addPhoto(httpResponseAsBytes, contactForSync.mLogin, contactForSync.mAvatarTimestamp);
					// When the contact is the account's own login, the image is also saved as the
					// profile avatar with its timestamp. pe must be a SharedProfileEditor or the
					// cast throws.
					if (contactForSync.mLogin.equals(account.name)) {
						Bitmap avatar = BitmapFactory.decodeByteArray(httpResponseAsBytes, 0, httpResponseAsBytes.length);
						((SharedProfileEditor)pe).storeAvatar(context, avatar);
						((SharedProfileEditor)pe).editor.putString(MyProfileEntry.AVATAR_TIMESTAMP.name(), Long.toString(contactForSync.mAvatarTimestamp));
						((SharedProfileEditor)pe).editor.commit();
					}
				} else {
					if (!isParse)
						contactOp.addPhotoAndRegisterUris(Uri.parse(contactForSync.mAvatarPath), null, contactForSync.mLogin, contactForSync.mAvatarTimestamp, contactForSync.id, contactForSync.revision);
					else
						contactOp.addPhoto(null, contactForSync.mLogin, contactForSync.mAvatarTimestamp);
					if (contactForSync.mLogin.equals(account.name)) {
						((SharedProfileEditor)pe).storeAvatar(context, null);
						((SharedProfileEditor)pe).editor.putString(MyProfileEntry.AVATAR_TIMESTAMP.name(), Long.toString(contactForSync.mAvatarTimestamp));
						((SharedProfileEditor)pe).editor.commit();
					}

				}
			}

			// Flushes once more than four operations are pending, so long lists are written in
			// chunks; the apply after the loop writes the remainder.
			if (batchOperation.getOperationCount() > 4) {
				batchOperation.apply();
			}

		}
		batchOperation.apply();
	}

	@Override
	public PresenceInfo getPresence(String login, long rawContactId) {
		PresenceInfo presenceInfo = null;

		// A positive id queries that contact directly. Zero or negative searches StatusUpdates by
		// IM handle instead, which needs both contacts permissions.
		if (rawContactId > 0) {
			Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);
			Cursor getPresence = context.getContentResolver().query(contact, new String[]{ContactsContract.Contacts.CONTACT_PRESENCE, ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_STATUS_TIMESTAMP}, null, null, null);
			try {
				if (getPresence != null && getPresence.moveToFirst()) {
					final int mode = getPresence.getInt(0);
					String status = getPresence.getString(1);
					long timestamp = getPresence.getLong(2);
					// Priority is passed as 0, and the provider mode is converted to an app code.
					presenceInfo = new PresenceInfo(SipUri.parse(login), toPresenceMode(mode), status, 0, timestamp);
				}
			} finally {
				if (getPresence != null)
					getPresence.close();
			}
		} else {
			// If either permission is missing, the shared default presence is returned without a
			// query.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
				return DefaultPresence.DEFAULT_PRESENCE;
			// Only the first StatusUpdates row for the handle is read.
			Cursor getPresence = context.getContentResolver().query(ContactsContract.StatusUpdates.CONTENT_URI, new String[]{ContactsContract.StatusUpdates.PRESENCE, ContactsContract.StatusUpdates.STATUS, ContactsContract.StatusUpdates.STATUS_TIMESTAMP}, ContactsContract.StatusUpdates.IM_HANDLE + " = ?", new String[]{login}, null);
			try {
				if (getPresence != null && getPresence.moveToFirst()) {
					final int mode = getPresence.getInt(0);
					String status = getPresence.getString(1);
					long timestamp = getPresence.getLong(2);
					presenceInfo = new PresenceInfo(SipUri.parse(login), toPresenceMode(mode), status, 0, timestamp);
				}
			} finally {
				if (getPresence != null)
					getPresence.close();
			}
		}
		// No matching row also yields the default presence, so callers never get null.
		if (presenceInfo == null)
			presenceInfo = DefaultPresence.DEFAULT_PRESENCE;
		return presenceInfo;
	}

	// ContactsContract status mode to app presence code
	public final int toPresenceMode(int contactsMode) {
		final int presenceMode;
		// Reverses the mapping in updatePresences, except that any other provider mode, OFFLINE
		// included, becomes 3 rather than 0. Example: code 7 is written as OFFLINE and read back
		// as 3.
		switch (contactsMode) {
			case ContactsContract.StatusUpdates.AWAY:
				presenceMode = 4;
				break;
			case ContactsContract.StatusUpdates.DO_NOT_DISTURB:
				presenceMode = 5;
				break;
			case ContactsContract.StatusUpdates.AVAILABLE:
				presenceMode = 2;
				break;
			default:
				presenceMode = 3;
				break;
		}
		return presenceMode;
	}
}
