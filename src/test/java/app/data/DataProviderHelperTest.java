package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.base.DatabaseHelper;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A3: the events database that DataProvider serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataProviderHelperTest {

  private static List<String> columns(SQLiteDatabase db, String table) {
    List<String> names = new ArrayList<>();
    try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
      while (c.moveToNext()) {
        names.add(c.getString(1));
      }
    }
    return names;
  }

  @Test
  public void freshInstallHoldsEventsThreadsAndParams() {
    DataProviderHelper helper = new DataProviderHelper(RuntimeEnvironment.getApplication());
    SQLiteDatabase db = helper.getWritableDatabase();
    assertEquals(4, db.getVersion());

    // Only a few columns are given, so every other column in these tables must accept its default
    // value or null for the inserts to succeed.
    ContentValues thread = new ContentValues();
    thread.put("th_number", "48500100200");
    long threadId = db.insertOrThrow("threads", null, thread);
    ContentValues param = new ContentValues();
    param.put("thread_id", threadId);
    param.put("mime_type", 1);
    db.insertOrThrow("thread_params", null, param);
    ContentValues event = new ContentValues();
    event.put("number", "48500100200");
    event.put("data1", "hello");
    db.insertOrThrow("events", null, event);

    try (Cursor c = db.rawQuery("SELECT archived, data1 FROM events", null)) {
      assertTrue(c.moveToFirst());
      // archived was not set in the insert, so it is expected to default to 0.
      assertEquals(0, c.getInt(0));
      assertEquals("hello", c.getString(1));
    }
    helper.close();
  }

  @Test
  public void upgradeFromVersionOneAddsEveryLaterColumn() {
    DataProviderHelper helper = new DataProviderHelper(RuntimeEnvironment.getApplication());
    // A null path gives an in-memory database that is discarded when it is closed.
    SQLiteDatabase db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE events (_id integer primary key, number text not null)");
    db.execSQL("CREATE TABLE threads (_id integer primary key, th_number text not null)");
    db.execSQL("INSERT INTO threads (th_number) VALUES ('1')");

    // Calling onUpgrade directly applies every step from 1 to 4 to the hand-built tables.
    helper.onUpgrade(db, 1, 4);

    List<String> events = columns(db, "events");
    assertTrue(events.containsAll(List.of("data_replay", "flags", "archived", "transferredBytes")));
    assertTrue(columns(db, "threads").containsAll(List.of("th_sync", "th_data6", "th_last_modify_date")));
    assertTrue(columns(db, "thread_params").contains("thread_id"));
    try (Cursor c = db.rawQuery("SELECT th_sync_finished FROM threads", null)) {
      assertTrue(c.moveToFirst());
      // The thread row created before the upgrade is expected to have th_sync_finished set to 1.
      assertEquals(1, c.getInt(0));
    }
    db.close();
  }

  @Test
  public void appDatabaseUpgradeFromVersion19KeepsItsGroups() {
    DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    SQLiteDatabase db = SQLiteDatabase.create(null);
    // the group chat tables as version 19 left them
    db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer)");
    db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer)");
    db.execSQL("INSERT INTO group_chat_groups (chat_id, subject) VALUES (7, 'team')");

    // The upgrade is expected to keep chat 7's subject, make photo_exist selectable, and create
    // the policies table.
    helper.onUpgrade(db, 19, 29);

    try (Cursor c = db.rawQuery("SELECT subject, photo_exist FROM group_chat_groups", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("team", c.getString(0));
    }
    assertTrue(columns(db, "policies").containsAll(List.of("mute_period", "message_id", "group_id")));
    db.close();
  }
}
