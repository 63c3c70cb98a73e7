/*
 * Working replacement for the Ketai library's KetaiSQLite, written for this project from its
 * callers: the app's own SQLite database through android.database.sqlite.
 */
package ketai.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class KetaiSQLite {
	private final Context context;
	private SQLiteDatabase db;
	private Cursor cursor;

	public KetaiSQLite(Context context) {
		this.context = context;
	}

	/** Opens the app's database, creating it on the first run; false when it can't. */
	public boolean connect() {
		try {
			db = context.openOrCreateDatabase(context.getPackageName() + ".db", Context.MODE_PRIVATE, null);
			return true;
		} catch (SQLException e) {
			Log.e("KetaiSQLite", "cannot open the database", e);
			return false;
		}
	}

	public boolean tableExists(String name) {
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {name})) {
			return c.moveToFirst();
		}
	}

	/** Runs one statement; a failure is logged and gives false. */
	public boolean execute(String sql) {
		try {
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.e("KetaiSQLite", "failed: " + sql, e);
			return false;
		}
	}

	/** Keeps the result for next() and getInt(). */
	public void query(String sql) {
		if (cursor != null) cursor.close();
		cursor = db.rawQuery(sql, null);
	}

	public boolean next() {
		return cursor.moveToNext();
	}

	public int getInt(String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}
}
