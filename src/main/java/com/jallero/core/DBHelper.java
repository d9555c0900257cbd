/*
 * Creates the app database with three tables and maps rows to and from Entity objects. An Entity's
 * insertion-ordered field map serves as the column list for insert and as the AND conditions for
 * fetch. insert and execute each open a writable database and close it. query opens a readable one
 * and closes the cursor and the database in finally, and fetch is built on query. Values are
 * written and read as text, so callers convert numbers themselves.
 */
package com.jallero.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite store: request checksums, browse history and common shops.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jallero.db";
	private static final int DB_VERSION = 1;
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables are created at version 1 with no keys or constraints, so a duplicate
		// insert is stored as a separate row.
		db.execSQL("CREATE TABLE t_checksum (transReq TEXT, checkSum TEXT, createTime TEXT, lastModifiedTime TEXT, tag TEXT)");
		db.execSQL("CREATE TABLE t_browse (sessionId TEXT, productId TEXT, productName TEXT, productImg TEXT, views INTEGER, createTime TEXT, lastModified TEXT)");
		db.execSQL("CREATE TABLE common_shop (sessionId TEXT, storeId TEXT, storeName TEXT, distance TEXT, address TEXT, storePhone TEXT, distribution TEXT, createTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Looks up the first row whose columns equal the fields set on the entity. When found, the
	 * row's columns are copied into the entity and the entity is returned; otherwise null.
	 */
	public Entity fetch(Entity entity) {
		// Example: fields {sessionId: "a", productId: 7} give "sessionId = ? AND productId = ?"
		// with the bound args ["a", "7"].
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (Map.Entry<String, Object> e : entity.fields.entrySet()) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(e.getKey()).append(" = ?");
			// String.valueOf turns a null field into the text "null", which matches only a column
			// holding that text, not SQL NULL.
			args.add(String.valueOf(e.getValue()));
		}
		Entity[] rows = query("SELECT * FROM " + entity.tableName + " WHERE " + where + " LIMIT 1", args.toArray(new String[0]));
		// A database error (null) and no match (an empty array) both end as null here.
		if (rows == null || rows.length == 0) {
			return null;
		}
		// putAll overwrites the entity's own values with the row's String values and adds its
		// other columns, so after fetch every field is a String.
		entity.fields.putAll(rows[0].fields);
		return entity;
	}

	public void insert(Entity entity) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> e : entity.fields.entrySet()) {
			// Null becomes SQL NULL; every other value is stored as its String.valueOf text.
			if (e.getValue() == null) {
				values.putNull(e.getKey());
			} else {
				values.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		SQLiteDatabase db = getWritableDatabase();
		// The row id, or -1 on error, that insert returns is ignored, so the caller cannot tell
		// whether the row was written.
		db.insert(entity.tableName, null, values);
		db.close();
	}

	public void execute(String sql, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * Rows as entities with String values; an empty array when none match, null on a database
	 * error.
	 */
	public Entity[] query(String sql, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// The array is sized from getCount before reading, and moveToNext fills it in order,
			// so index i matches the cursor position.
			Entity[] rows = new Entity[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				// Result rows carry a null table name; fetch uses only their fields.
				rows[i] = new Entity(null);
				for (int c = 0; c < cursor.getColumnCount(); c++) {
					// getString returns every column as text, and null for SQL NULL.
					rows[i].setFieldValue(cursor.getColumnName(c), cursor.getString(c));
				}
			}
			return rows;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The database is closed on both the success and the error path.
			db.close();
		}
	}

	/**
	 * The session the rows of this device belong to: the stored sessionId.
	 */
	public String getDeviceSession() {
		// Reads the default preferences through StoreHelper, so a missing session comes back as ""
		// rather than null.
		return new StoreHelper(context).getString("sessionId");
	}
}
