package provider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.contacts.ui.ContactsDao;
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
  static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
  public SQLiteDatabase db;

  /** Grants the contacts permissions, installs the provider and empties the app's contact cache. */
  public static SystemContacts install() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    if (CommonUtils.contactLookup != null) CommonUtils.contactLookup.clearCache();
    return Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
  }

  /** Signs in as the app does after registration: the provider's account, the settings, the Android account. */
  public static void signIn(ProviderServer server, String login, String password, String phone) {
    server.addUser(login, password, phone);
    SettingsStore s = SettingsManagerImpl.getInstance().settingsStore;
    s.setString("settings_key_user_name", login);
    s.setString("settings_key_password", password);
    s.saveSettings();
    AppAccountAuthenticator.createAccount(RuntimeEnvironment.getApplication(), login, password, "key");
  }

  /** A phone book contact of another account with one number; its contact id. */
  public long addContact(String name, boolean starred, String number) {
    ContentValues raw = new ContentValues();
    raw.put("account_type", "com.google");
    raw.put("account_name", "me@example.com");
    raw.put("starred", starred ? 1 : 0);
    long id = ContentUrisId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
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

  private static long ContentUrisId(Uri uri) {
    return Long.parseLong(uri.getLastPathSegment());
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
    for (int i = 1; i <= 15; i++) data.append(", data").append(i);
    for (int i = 1; i <= 4; i++) data.append(", data_sync").append(i);
    db.execSQL(data.append(")").toString());
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, sourceid TEXT, sync1, sync2, sync3, sync4, aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
    db.execSQL("CREATE VIEW contacts0 AS SELECT contact_id AS _id, CAST(contact_id AS TEXT) AS lookup, MAX(starred) AS starred,"
        + " (SELECT d.data1 FROM data d JOIN raw_contacts n ON d.raw_contact_id = n._id WHERE n.contact_id = r.contact_id AND d.mimetype = 'vnd.android.cursor.item/name' ORDER BY n._id LIMIT 1) AS display_name"
        + " FROM raw_contacts r WHERE deleted = 0 GROUP BY contact_id");
    db.execSQL("CREATE VIEW contacts AS SELECT *, display_name AS sort_key, display_name AS display_name_alt, NULL AS photo_thumb_uri, NULL AS photo_uri, NULL AS photo_id,"
        + " NULL AS contact_presence, NULL AS contact_status, 1 AS has_phone_number FROM contacts0");
    db.execSQL("CREATE VIEW v_data AS SELECT d.*, d._id AS data_id, r.contact_id, r.account_name, r.account_type, r.sourceid, r.deleted, r.aggregation_mode,"
        + " c.lookup, c.display_name, c.sort_key, c.starred, c.photo_thumb_uri, c.photo_uri, c.photo_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
        + " JOIN contacts c ON c._id = r.contact_id WHERE r.deleted = 0");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    List<String> segs = uri.getPathSegments();
    String table = "v_data", where = null, arg = segs.size() > 2 ? segs.get(2) : null;
    String[] rename = {};
    List<String> whereArgs = new ArrayList<>();
    switch (segs.get(0)) {
      case "contacts":
        table = "contacts";
        if (segs.size() > 1 && "lookup".equals(segs.get(1))) where = "lookup = " + q(arg);
        else if (segs.size() > 1 && "filter".equals(segs.get(1))) where = "display_name LIKE " + q("%" + segs.get(2) + "%");
        else if (segs.size() > 1) where = "_id = " + Long.parseLong(segs.get(1));
        if (uri.getQueryParameter("account_type") != null) {
          where = and(where, "_id IN (SELECT contact_id FROM raw_contacts WHERE account_type = ?)");
          whereArgs.add(uri.getQueryParameter("account_type"));
        }
        break;
      case "phone_lookup":
        rename = new String[] {"_id", "contact_id", "number", "data1", "type", "data2", "label", "data3"};
        where = "mimetype = '" + PHONE + "' AND substr(" + digits("data1") + ", -7) = substr(" + q(segs.get(1).replaceAll("[^0-9]", "")) + ", -7)";
        break;
      case "raw_contacts":
        table = "raw_contacts";
        if (segs.size() > 1) where = "_id = " + Long.parseLong(segs.get(1));
        break;
      case "raw_contact_entities":
        rename = new String[] {"_id", "raw_contact_id"};
        break;
      case "data":
        if (segs.size() > 1 && ("phones".equals(segs.get(1)) || "emails".equals(segs.get(1)))) {
          where = "mimetype = " + q("phones".equals(segs.get(1)) ? PHONE : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
          if ("filter".equals(arg)) where = and(where, "(" + digits("data1") + " LIKE " + q("%" + segs.get(3).replaceAll("[^0-9]", "x") + "%") + " OR display_name LIKE " + q("%" + segs.get(3) + "%") + ")");
          else if (arg != null) where = and(where, "_id = " + Long.parseLong(arg));
        } else if (segs.size() > 1) {
          where = "_id = " + Long.parseLong(segs.get(1));
        }
        break;
      default:
        return null;
    }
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
    String sql = "SELECT " + cols + " FROM (SELECT * FROM " + table + (where != null ? " WHERE " + where : "") + ")"
        + (selection != null ? " WHERE " + selection : "") + (sortOrder != null ? " ORDER BY " + sortOrder.replace("COLLATE LOCALIZED", "") : "");
    // The app's own selection is put after the stand-in's, so its ? arguments come last.
    Cursor c = db.rawQuery(sql, whereArgs.toArray(new String[0]));
    c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
    return c;
  }

  private static String and(String a, String b) {
    return a == null ? b : a + " AND " + b;
  }

  private static String q(String s) {
    return android.database.DatabaseUtils.sqlEscapeString(s);
  }

  private static String digits(String col) {
    return "replace(replace(replace(replace(" + col + ", '+', ''), ' ', ''), '-', ''), '/', '')";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    String table = uri.getPathSegments().get(0);
    if (!table.equals("raw_contacts") && !table.equals("data")) return null;
    ContentValues v = new ContentValues(values);
    v.remove("data_id");
    long id = db.insertOrThrow(table, null, v);
    if (table.equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
    changed();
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
      n = 1;
    } else {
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
    if (!segs.get(0).equals("raw_contacts") || segs.size() < 2) return 0;
    long id = Long.parseLong(segs.get(1));
    db.delete("data", "raw_contact_id = " + id, null);
    int n = db.delete("raw_contacts", "_id = " + id, null);
    changed();
    return n;
  }

  private void changed() {
    getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
