/*
 * A ContentProvider registered under the contacts authority that keeps raw contacts, data rows and
 * status updates in an in-memory SQLite database and answers the app's contacts URIs from views
 * built over them. onCreate builds the tables and the contacts0, contacts and v_data views. query
 * maps a URI's path segments to a source and a WHERE clause and applies the caller's selection on
 * top. insert, update and delete write the tables, and each write that reaches the database calls
 * changed so observers query again. Static helpers prepare a test: install registers the provider,
 * signIn and annWithBuddyBob set up the account, sync runs the app's contacts sync adapter, and
 * until pumps the main looper while waiting.
 */
package provider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import app.contacts.sync2.ContactsSyncAdapter;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.contacts.ui.ContactsDao;
import app.contacts.ui.ContactsProvider;
import app.device.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the system contacts provider (com.android.contacts), which Robolectric lacks:
 * raw contacts and their data rows in SQLite, served under the URIs and column names the app reads
 * (contacts, lookup and filter URIs, data, phones, emails, phone lookup, raw contact entities) and
 * written by its batches (raw contacts, data, keep-together aggregation exceptions).
 */
public class SystemContacts extends ContentProvider {
  /**
   * The phone mime type, used to filter data rows and to pick the TEL line of the vCard.
   */
  static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
  /**
   * Set by onCreate; null until the provider has been created.
   */
  public SQLiteDatabase db;

  /** Grants the contacts permissions, installs the provider and empties the app's contact cache. */
  public static SystemContacts install() {
    Application app = RuntimeEnvironment.getApplication();
    // Both permissions are granted on the shadow application, so the app's contact reads and
    // writes are allowed.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    // The app's contact caches outlive one test's application: made again for this one (the first
    // test's would look up the Android account of that test's application).
    CommonUtils.contactLookup = new ContactsDao(app);
    ContactsProvider.instance = null;
    // setupContentProvider creates the provider, runs onCreate and registers it under
    // ContactsContract.AUTHORITY, so each install starts with empty tables.
    return Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
  }

  /** Signs in as the app does after registration: the provider's account, the settings, the Android account. */
  public static void signIn(ProviderServer server, String login, String password, String phone) {
    // The user is created on the server first; the same login and password then go into the
    // settings and the Android account that sync() looks up through getAccount.
    server.addUser(login, password, phone);
    SettingsStore s = SettingsManagerImpl.getInstance().settingsStore;
    s.setString("settings_key_user_name", login);
    s.setString("settings_key_password", password);
    s.saveSettings();
    AppAccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), login, password, "key");
  }

  /** Ann signed in, with Bob (another of the provider's users) in her phone book and synced: Bob's contact id. */
  public static long annWithBuddyBob(ProviderServer server) {
    SystemContacts book = install();
    signIn(server, "ann", "secret", "+48500100200");
    server.addUser("bob", "pw", "+48500100300");
    // The formatted number still matches phone lookups of the plain number, since those compare
    // only the last seven digits.
    long bob = book.addContact("Bob", false, "+48 500 100 300");
    sync();
    return bob;
  }

  /** Runs the app's contacts sync, as the system does after sign-in: buddies get the app's rows. */
  public static void sync() {
    Application app = RuntimeEnvironment.getApplication();
    // onPerformSync is called directly on the calling thread instead of through the system's sync
    // scheduling; the provider client argument is passed as null.
    new ContactsSyncAdapter(app, true).onPerformSync(AppAccountAuthenticator.getAccount(app), new Bundle(),
        ContactsContract.AUTHORITY, null, new SyncResult());
  }

  /** Runs the main looper until the condition holds (background threads post their results). */
  public static void until(BooleanSupplier condition) {
    // Wall-clock deadline of 30 s. Unlike LocalProvider.waitUntil, the emulated clock moves on
    // here: each round idles the main looper for 50 ms of it and then sleeps 20 ms.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      SystemClock.sleep(20);
    }
  }

  /** A phone book contact of another account with one number; its contact id. */
  public long addContact(String name, boolean starred, String number) {
    ContentValues raw = new ContentValues();
    // The account fields matter only to queries that carry account_type and account_name
    // parameters, which are matched against them.
    raw.put("account_type", "com.google");
    raw.put("account_name", "me@example.com");
    raw.put("starred", starred ? 1 : 0);
    // insert returns the row URI with the new id appended; since insert also sets contact_id to
    // that id, the value returned by addContact is the contact id too.
    long id = ContentUrisId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
    // Two data rows, the structured name and the phone number, each in data1 and each with data2
    // set to 2.
    for (String[] row : new String[][] {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, {PHONE, number}}) {
      ContentValues v = new ContentValues();
      v.put("raw_contact_id", id);
      v.put("mimetype", row[0]);
      v.put("data1", row[1]);
      v.put("data2", 2);
      insert(ContactsContract.Data.CONTENT_URI, v);
    }
    return id;
  }

  /**
   * Reads the id that insert appended as the URI's last segment.
   */
  private static long ContentUrisId(Uri uri) {
    return Long.parseLong(uri.getLastPathSegment());
  }

  @Override
  public boolean onCreate() {
    // SQLiteDatabase.create(null) makes an in-memory database, so nothing outlives this provider
    // instance.
    db = SQLiteDatabase.create(null);
    StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
    // data1 to data15 and data_sync1 to data_sync4 are declared without a type, so SQLite keeps
    // whatever kind of value is inserted.
    for (int i = 1; i <= 15; i++) data.append(", data").append(i);
    for (int i = 1; i <= 4; i++) data.append(", data_sync").append(i);
    db.execSQL(data.append(")").toString());
    // contact_id is filled by insert with the row's own _id and changed only by an aggregation
    // exception in update; the views leave out rows whose deleted flag is set.
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, sourceid TEXT, sync1, sync2, sync3, sync4, aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
    // contacts0 groups live raw contacts by contact_id: the lookup key is the id as text, starred
    // is the highest flag among them, and the name comes from the raw contact with the lowest _id.
    // For example, raw contacts 3 and 5 joined, with starred 0 and 1, give starred 1 and raw
    // contact 3's name.
    db.execSQL("CREATE VIEW contacts0 AS SELECT contact_id AS _id, CAST(contact_id AS TEXT) AS lookup, CAST(MAX(starred) AS INTEGER) AS starred,"
        + " (SELECT d.data1 FROM data d JOIN raw_contacts n ON d.raw_contact_id = n._id WHERE n.contact_id = r.contact_id AND d.mimetype = 'vnd.android.cursor.item/name' ORDER BY n._id LIMIT 1) AS display_name"
        + " FROM raw_contacts r WHERE deleted = 0 GROUP BY contact_id");
    // Holds at most one row per im_handle, because insert deletes the older one first.
    db.execSQL("CREATE TABLE status_updates (im_handle TEXT, protocol, custom_protocol, im_account, mode INTEGER, status TEXT, status_ts INTEGER)");
    // Template for a correlated subquery that takes one column from the newest status row, by
    // highest rowid, whose handle matches an IM data row of the contact; it is filled three times,
    // for mode, status and status_ts.
    String status = "(SELECT s.%s FROM status_updates s JOIN data d ON d.data1 = s.im_handle AND d.mimetype = 'vnd.android.cursor.item/im'"
        + " JOIN raw_contacts n ON d.raw_contact_id = n._id WHERE n.contact_id = contacts0._id ORDER BY s.rowid DESC LIMIT 1) AS %s";
    // contacts adds the columns the app reads on top of contacts0: sort keys equal to the display
    // name, null photo columns, the three presence columns and has_phone_number fixed at 1.
    db.execSQL("CREATE VIEW contacts AS SELECT *, display_name AS sort_key, display_name AS display_name_alt, NULL AS photo_thumb_uri, NULL AS photo_uri, NULL AS photo_id, "
        + String.format(status, "mode", "contact_presence") + ", " + String.format(status, "status", "contact_status") + ", "
        + String.format(status, "status_ts", "contact_status_ts") + ", 1 AS has_phone_number FROM contacts0");
    // v_data joins each data row to its raw contact and contact, so data queries can filter by
    // contact_id, lookup, account or display name; data of deleted raw contacts is left out.
    db.execSQL("CREATE VIEW v_data AS SELECT d.*, d._id AS data_id, r.contact_id, r.account_name, r.account_type, r.sourceid, r.deleted, r.aggregation_mode,"
        + " c.lookup, c.display_name, c.sort_key, c.starred, c.photo_thumb_uri, c.photo_uri, c.photo_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
        + " JOIN contacts c ON c._id = r.contact_id WHERE r.deleted = 0");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    List<String> segs = uri.getPathSegments();
    // The default source is v_data. arg is the third path segment: the key in
    // contacts/lookup/<key>, or filter or a row id under data/phones and data/emails.
    String table = "v_data", where = null, arg = segs.size() > 2 ? segs.get(2) : null;
    // Pairs of requested name and real column; a projection entry that matches becomes "real AS
    // requested".
    String[] rename = {};
    List<String> whereArgs = new ArrayList<>();
    switch (segs.get(0)) {
      case "contacts":
        table = "contacts";
        // Under contacts, the second segment picks the match: lookup matches the key, filter
        // matches part of the display name, and anything else must parse as a contact id or
        // parseLong throws.
        if (segs.size() > 1 && "lookup".equals(segs.get(1))) where = "lookup = " + q(arg);
        else if (segs.size() > 1 && "filter".equals(segs.get(1))) where = "display_name LIKE " + q("%" + segs.get(2) + "%");
        else if (segs.size() > 1) where = "_id = " + Long.parseLong(segs.get(1));
        // The contacts view has no account columns, so account_type is checked through its raw
        // contacts; account_name is not used on this path.
        if (uri.getQueryParameter("account_type") != null) {
          where = and(where, "_id IN (SELECT contact_id FROM raw_contacts WHERE account_type = ?)");
          whereArgs.add(uri.getQueryParameter("account_type"));
        }
        break;
      case "phone_lookup":
        // Answers with PhoneLookup column names taken from v_data: _id is the contact id, number
        // is data1, type data2 and label data3.
        rename = new String[] {"_id", "contact_id", "number", "data1", "type", "data2", "label", "data3"};
        where = "mimetype = '" + PHONE + "' AND substr(" + digits("data1") + ", -7) = substr(" + q(segs.get(1).replaceAll("[^0-9]", "")) + ", -7)";
        break;
      case "status_updates":
        table = "status_updates";
        break;
      case "raw_contacts":
        table = "raw_contacts";
        if (segs.size() > 1) where = "_id = " + Long.parseLong(segs.get(1));
        break;
      case "raw_contact_entities":
        // Entity rows are plain v_data rows whose _id is the raw_contact_id.
        rename = new String[] {"_id", "raw_contact_id"};
        break;
      case "data":
        if (segs.size() > 1 && ("phones".equals(segs.get(1)) || "emails".equals(segs.get(1)))) {
          where = "mimetype = " + q("phones".equals(segs.get(1)) ? PHONE : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
          // Non-digits in the filter text become x, so only an all-digit text can match the
          // stripped number; for example, "500" can match a number, while a name turns into x's
          // and matches only through display_name.
          if ("filter".equals(arg)) where = and(where, "(" + digits("data1") + " LIKE " + q("%" + segs.get(3).replaceAll("[^0-9]", "x") + "%") + " OR display_name LIKE " + q("%" + segs.get(3) + "%") + ")");
          else if (arg != null) where = and(where, "_id = " + Long.parseLong(arg));
        } else if (segs.size() > 1) {
          where = "_id = " + Long.parseLong(segs.get(1));
        }
        break;
      default:
        return null;
    }
    // Every other source takes both account parameters as exact matches; contacts handled
    // account_type above.
    if (!table.equals("contacts") && uri.getQueryParameter("account_type") != null) {
      where = and(where, "account_type = ? AND account_name = ?");
      whereArgs.add(uri.getQueryParameter("account_type"));
      whereArgs.add(uri.getQueryParameter("account_name"));
    }
    if (args != null) for (String a : args) whereArgs.add(a);
    StringBuilder cols = new StringBuilder();
    for (String c : projection != null ? projection : new String[] {"*"}) {
      String col = c;
      for (int i = 0; i < rename.length; i += 2) if (rename[i].equals(c)) col = rename[i + 1] + " AS " + c;
      cols.append(cols.length() > 0 ? ", " : "").append(col);
    }
    // The provider's own WHERE runs in an inner query, so the caller's selection and sort order
    // work on the source's own column names, not the renamed ones; COLLATE LOCALIZED is removed
    // from the sort order.
    String sql = "SELECT " + cols + " FROM (SELECT * FROM " + table + (where != null ? " WHERE " + where : "") + ")"
        + (selection != null ? " WHERE " + selection : "") + (sortOrder != null ? " ORDER BY " + sortOrder.replace("COLLATE LOCALIZED", "") : "");
    // The app's own selection is put after the stand-in's, so its ? arguments come last.
    Cursor c = db.rawQuery(sql, whereArgs.toArray(new String[0]));
    // The notification URI is the authority root, which changed() notifies on every write, so a
    // cursor from any of these URIs hears of any change.
    c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
    return c;
  }

  /**
   * Joins two conditions with AND, or returns the second when there is no first.
   */
  private static String and(String a, String b) {
    return a == null ? b : a + " AND " + b;
  }

  /**
   * Quotes a value as an SQL string literal for the parts written into the SQL text rather than
   * bound.
   */
  private static String q(String s) {
    return android.database.DatabaseUtils.sqlEscapeString(s);
  }

  /**
   * SQL expression that strips +, space, - and / from a column, so stored phone numbers compare by
   * their digits.
   */
  private static String digits(String col) {
    return "replace(replace(replace(replace(" + col + ", '+', ''), ' ', ''), '-', ''), '/', '')";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    String table = uri.getPathSegments().get(0);
    // Only these three tables accept inserts; any other URI gets null and nothing is written.
    if (!table.equals("raw_contacts") && !table.equals("data") && !table.equals("status_updates")) return null;
    // One status a handle: a new one replaces the last.
    if (table.equals("status_updates")) db.delete(table, "im_handle = ?", new String[] {values.getAsString("im_handle")});
    ContentValues v = new ContentValues(values);
    // data_id is only a column of v_data, so it is dropped before insertOrThrow, which would
    // otherwise fail on the unknown column.
    v.remove("data_id");
    long id = db.insertOrThrow(table, null, v);
    // A new raw contact starts as its own contact, with contact_id equal to its _id.
    if (table.equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
    changed();
    // The insert URI with the new id appended, e.g. raw_contacts/7.
    return Uri.withAppendedPath(uri, Long.toString(id));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    List<String> segs = uri.getPathSegments();
    int n;
    if (segs.get(0).equals("aggregation_exceptions")) {
      // Keep together: the second raw contact joins the first one's contact.
      db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?) WHERE _id = ?",
          new Object[] {values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2")});
      // Counted as one row changed, whatever the statement touched.
      n = 1;
    } else if (segs.get(0).equals("contacts")) {
      // A contact's own columns (starred) are kept on its raw contacts.
      n = db.update("raw_contacts", values, selection.replace("_id", "contact_id"), args);
    } else {
      // Any other URI updates raw_contacts or data: by the last segment when it is a number,
      // otherwise by the caller's selection and args.
      String table = segs.get(0).equals("raw_contacts") ? "raw_contacts" : "data";
      String id = segs.get(segs.size() - 1);
      n = db.update(table, values, id.matches("[0-9]+") ? "_id = " + id : selection, id.matches("[0-9]+") ? null : args);
    }
    changed();
    return n;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    List<String> segs = uri.getPathSegments();
    // Only raw_contacts/<id> deletes anything; every other URI returns 0.
    if (!segs.get(0).equals("raw_contacts") || segs.size() < 2) return 0;
    long id = Long.parseLong(segs.get(1));
    // The raw contact's data rows are removed first, so none is left pointing at a missing raw
    // contact.
    db.delete("data", "raw_contact_id = " + id, null);
    int n = db.delete("raw_contacts", "_id = " + id, null);
    changed();
    return n;
  }

  private void changed() {
    // As the system's content service does, observers of the contacts under the root hear it too.
    getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
  }

  /** contacts/as_vcard/<lookup>: the contact's name, phones and e-mails as one vCard 3.0. */
  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // Builds the card from the v_data rows of the lookup key in the last path segment; DISTINCT
    // keeps a mime type and value pair that repeats across joined raw contacts only once.
    StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
    Cursor c = db.rawQuery("SELECT DISTINCT mimetype, data1 FROM v_data WHERE lookup = ?", new String[] {uri.getLastPathSegment()});
    while (c.moveToNext()) {
      // Only name, phone and e-mail rows become lines; any other mime type is skipped.
      String kind = c.getString(0).endsWith("/name") ? "FN:" : c.getString(0).equals(PHONE) ? "TEL;TYPE=CELL:"
          : c.getString(0).endsWith("/email_v2") ? "EMAIL;TYPE=HOME:" : null;
      if (kind != null) v.append(kind).append(c.getString(1)).append("\r\n");
    }
    c.close();
    try {
      // The card is written to a temporary file and opened read-only over its whole length; an
      // IOException becomes the FileNotFoundException this method declares.
      File f = File.createTempFile("contact", ".vcf");
      Files.write(f.toPath(), v.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8));
      return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
    } catch (IOException e) {
      throw new FileNotFoundException(e.toString());
    }
  }

  @Override
  public String getType(Uri uri) {
    // Gives no MIME type for any URI.
    return null;
  }
}
