/*
 * Creates and upgrades the local SQLite database of events, conversation threads and per-thread
 * parameters. SQLiteOpenHelper compares the stored version with the 4 passed to the constructor,
 * then calls onCreate for a new file or onUpgrade for an older one. onCreate writes the full
 * current schema in one go, while onUpgrade adds the same columns and tables step by step, so both
 * must change together.
 */
package app.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataProviderHelper extends SQLiteOpenHelper {
	public static final int VERSION;

	static {
		VERSION = 0;
	}

	public DataProviderHelper(Context context) {
		// The last argument is the schema version; raising it needs a matching block in onUpgrade
		// and the same change in onCreate.
		super(context, "com.cloudphone.xwebphone", null, 4);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE events (_id integer primary key, source_id integer, conf_id text, number text not null, display_name text, gc_from text, type integer, subtype integer, timestamp integer, date integer, mod_timestamp integer, process_timestamp integer, direction integer, state integer, pay integer, sync integer, dirty integer, priority integer, new integer, star integer, deleted integer, archived integer DEFAULT 0, error text, flags integer, size integer, transferredBytes integer, data_replay text, data1 text,data2 text,data3 text,data4 text,data5 text,data6 text,data7 text);");

		// These indexes cover event lookups by number, source_id, conf_id, type, subtype and
		// dirty.
		db.execSQL("CREATE INDEX event_numer_idx ON events(number);");
		db.execSQL("CREATE INDEX event_source_idx ON events(source_id);");
		db.execSQL("CREATE INDEX event_conf_idx ON events(conf_id);");
		db.execSQL("CREATE INDEX event_type_idx ON events(type);");
		db.execSQL("CREATE INDEX event_subtype_idx ON events(subtype);");
		db.execSQL("CREATE INDEX event_dirty_idx ON events(dirty);");

		db.execSQL("CREATE TABLE threads (_id integer primary key, th_number text not null, th_type integer, th_name text, th_archive integer, th_sync integer, th_sync_finished integer, th_last_modify_date text, th_data1 text,th_data2 text,th_data3 text,th_data4 text,th_data5 text,th_data6 text);");

		// thread_params rows point at threads through thread_id; onUpgrade repeats this exact
		// statement for databases older than version 3.
		db.execSQL("CREATE TABLE thread_params (_id integer primary key, thread_id integer not null, mime_type integer not null, th_pa_data1 text, th_pa_data2 text, th_pa_data3 text,th_pa_data4 text,th_pa_data5 text,th_pa_data6 text,FOREIGN KEY(thread_id) REFERENCES threads(_id ));");

		db.execSQL("CREATE INDEX thread_number_type_idx ON threads(th_number,th_type);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DataProviderHelper", String.format("DataProviderHelper - onUpgrade: %d -> %d", oldVersion, newVersion));
		// Steps are cumulative: a block runs when the stored version is at or below its step and
		// the target is above it. For example, 2 -> 4 skips this block and runs the next two,
		// while 1 -> 4 runs all three.
		if (oldVersion <= 1 && newVersion > 1) {
			try {
				// Each statement has its own try/catch, so a failing ALTER, such as one for a
				// column that already exists, is logged and the remaining steps still run.
				db.execSQL("ALTER TABLE events ADD COLUMN data_replay text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column replay", e);

			}
		}

		if (oldVersion <= 2 && newVersion > 2) {
			try {
				db.execSQL("ALTER TABLE events ADD COLUMN flags integer ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column flags", e);

			}

			try {
				// DEFAULT 0 gives every existing event row archived = 0 instead of null.
				db.execSQL("ALTER TABLE events ADD COLUMN archived integer DEFAULT 0 ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column ARCHIVED", e);

			}

			try {
				db.execSQL("ALTER TABLE events ADD COLUMN transferredBytes integer ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column TRANSFERRED_BYTES", e);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_sync integer ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column TRANSFERRED_BYTES", e);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data3 text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column DATA3", e);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data4 text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column DATA4", e);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data5 text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column DATA5", e);
			}
			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_data6 text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column DATA6", e);
			}
			try {
				// Same statement as in onCreate; if the table already exists, the error is logged
				// and the upgrade continues.
				db.execSQL("CREATE TABLE thread_params (_id integer primary key, thread_id integer not null, mime_type integer not null, th_pa_data1 text, th_pa_data2 text, th_pa_data3 text,th_pa_data4 text,th_pa_data5 text,th_pa_data6 text,FOREIGN KEY(thread_id) REFERENCES threads(_id ));");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "execute DATABASE_CREATE_THREAD_PARAMS_TABLE", e);
			}
		}

		if (oldVersion <= 3 && newVersion > 3) {
			try {
				// Because of the default, existing thread rows read th_sync_finished as 1 after
				// this step.
				db.execSQL("ALTER TABLE threads ADD COLUMN th_sync_finished integer DEFAULT 1 ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column th_sync_finished", e);
			}

			try {
				db.execSQL("ALTER TABLE threads ADD COLUMN th_last_modify_date text ");
			}
			catch (SQLException e) {
				Log.e("DataProviderHelper", "add column th_last_modify_date", e);
			}

		}
	}
}
