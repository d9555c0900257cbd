/*
 * Stores searched keywords in one SQLite table. Each method opens the database, does its work and
 * closes it again, so no connection stays open between calls.
 */
package com.jallero.shop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history in SQLite: each keyword once, the latest first.
 */
public class SearchDbUtils extends SQLiteOpenHelper {
	private static final String TABLE = "search_history";

	public SearchDbUtils(Context context) {
		super(context, "search.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an _id, so the newest row always has the largest one.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void SaveString2DataBase(String keyword) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting the old row first keeps each keyword once, and the new insert gets a higher
		// _id, so a repeated search moves to the top.
		db.delete(TABLE, "keyword = ?", new String[] { keyword });
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		db.insert(TABLE, null, values);
		db.close();
	}

	public List<String> getDataBase2List() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// Sorted by _id, newest first; an empty table gives an empty list.
		Cursor cursor = db.query(TABLE, new String[] { "keyword" }, null, null, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return list;
	}

	public void deleteDbTableAllData() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE, null, null);
		db.close();
	}
}
