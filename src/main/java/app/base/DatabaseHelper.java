/*
 * Opens the SQLite database named data at schema version 29 and owns its schema. A new install
 * gets the full current schema from createTables. Upgrades from version 10 or later replay the
 * needed steps from applyUpgrades inside one transaction. Anything older, or any failed step,
 * drops the five tables and rebuilds them, losing their rows.
 */
package app.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.AppLogger;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "data", null, 29);

    }

    /**
     * Must describe the same schema that applyUpgrades reaches at version 29. For example,
     * group_chat_groups here already has the photo columns from the version 20 step, and policies
     * has message_id and group_id from the version 28 step.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer,photo_timestamp integer,photo_exist integer);");
        db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
        db.execSQL("CREATE TABLE vippie_numbers (id integer primary key autoincrement, phone_number text not null, vippie_number text not null, vippie_mark integer, vippie_id integer, vippie_os text);");
        db.execSQL("CREATE TABLE vippie_avatars (id integer primary key autoincrement, vippie_login text not null, avatar_last_change text not null, avatar_thumbnail_fialename text, avatar_filename text, downloaded text);");
        db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, show_notifications integer, background_image text, mute_period text, message_id text, group_id text);");
        db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");
    }

    /**
     * Each block runs when the upgrade crosses its version, that is, oldVersion is at or below it
     * and newVersion above it. Example: 19 to 29 skips the 13 and 16 blocks and runs the 19, 20
     * and 28 blocks, while 13 to 29 runs all five. A new schema step needs a new block here, a
     * matching change in createTables and a higher version in the constructor.
     */
    public final void applyUpgrades(SQLiteDatabase db, int oldVersion, int newVersion) {

        AppLogger.log.info("VippieDatabase - applying database upgrades");
        if (oldVersion <= 13 && newVersion > 13) {
            AppLogger.log.verbose("Creating groupchat tables");
            db.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");
            db.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer);");
        }
        if (oldVersion <= 16 && newVersion > 16) {
            AppLogger.log.verbose("ltering messages table v16");
            db.execSQL("ALTER TABLE group_chat_members ADD COLUMN admin integer");
        }
        if (oldVersion <= 19 && newVersion > 19) {
            AppLogger.log.verbose("Creating policies table ");
            db.execSQL("CREATE TABLE policies (identify text not null, type integer, enable_customNotification integer default 0, message_ringtone text, message_vibrate integer, message_popup_notification integer, message_light_hex_text text not null default '', call_ringtone text, call_vibrate integer, save_incoming_media integer default 0, mute integer, show_notifications integer, background_image text, mute_period text);");
            db.execSQL("CREATE INDEX indetify_typee ON policies (identify, type) ");
        }
        if (oldVersion <= 20 && newVersion > 20) {
            AppLogger.log.verbose("add GC photo timestamp and status");
            db.execSQL("ALTER TABLE group_chat_groups ADD COLUMN photo_timestamp integer");
            db.execSQL("ALTER TABLE group_chat_groups ADD COLUMN photo_exist integer");
        }
        if (oldVersion <= 28 && newVersion > 28) {
            AppLogger.log.verbose("add GC photo timestamp and status");
            db.execSQL("ALTER TABLE policies ADD COLUMN message_id text");
            db.execSQL("ALTER TABLE policies ADD COLUMN group_id text");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.log.debug(String.format("VippieDatabase - onUpgrade: %d -> %d", oldVersion, newVersion));
        // Starts true so that versions below 10 skip the upgrade attempt and go straight to the
        // rebuild.
        boolean recreate = true;
        if (oldVersion >= 10) {
            try {
                db.beginTransaction();
                applyUpgrades(db, oldVersion, newVersion);
                db.setTransactionSuccessful();
                // Reached only when every step succeeded. An exception skips
                // setTransactionSuccessful, so endTransaction in finally rolls back the partial
                // upgrade before the rebuild.
                recreate = false;
                AppLogger.log.debug("VippieDatabase - onUpgrade successful!");
            } catch (Exception e) {
                AppLogger.log.error("VippieDatabase - Error while upgrading database - recreate needed");
            } finally {
                if (db.inTransaction())
                    db.endTransaction();
            }
        }
        if (recreate) {
            AppLogger.log.info("VippieDatabase - recreating database");
            // The rebuild runs outside the transaction, and IF EXISTS keeps it from failing on a
            // table that was never created.
            db.execSQL("DROP TABLE IF EXISTS group_chat_groups");
            db.execSQL("DROP TABLE IF EXISTS group_chat_members");
            db.execSQL("DROP TABLE IF EXISTS vippie_numbers");
            db.execSQL("DROP TABLE IF EXISTS vippie_avatars");
            db.execSQL("DROP TABLE IF EXISTS policies");
            createTables(db);
        }
    }
}
