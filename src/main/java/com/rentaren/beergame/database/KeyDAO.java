/*
 * Saves and loads Key records in table_keys, matched by their key string, over the shared
 * connection from DBOpenHelper. Each DAO takes one reference when built and releases it in
 * close(). Both dates are stored as epoch milliseconds and rebuilt as Date objects when read.
 */
package com.rentaren.beergame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentaren.beergame.data.cls.Key;
import com.rentaren.beergame.etc.database.DBCofig_Key;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeyDAO implements DBCofig_Key {
	private SQLiteDatabase db;

	public KeyDAO(Context ctx) {
		db = DBOpenHelper.getDatabase(ctx);
		db.acquireReference();
	}

	public void close() {
		db.close();
	}

	/**
	 * Both dates must be non-null because getTime is called on them. The insert result is ignored,
	 * so the given key is returned even if no row was written.
	 */
	public Key insert(Key key) {
		ContentValues cv = new ContentValues();
		cv.put("keyString", key.getKeyString());
		cv.put("keyTag", key.getKeyTag());
		cv.put("expire_date", key.getExpire_date().getTime());
		cv.put("bind_date", key.getBind_date().getTime());

		db.insert("table_keys", null, cv);
		return key;
	}

	/**
	 * keyString is both written and used to find the row, so update cannot rename a key. The
	 * result is true only if a matching row existed.
	 */
	public boolean update(Key key) {
		ContentValues cv = new ContentValues();
		cv.put("keyString", key.getKeyString());
		cv.put("keyTag", key.getKeyTag());
		cv.put("expire_date", key.getExpire_date().getTime());
		cv.put("bind_date", key.getBind_date().getTime());
		// The key string goes in as a bound argument rather than being joined into the SQL text.
		String where = "keyString" + " = ?";
		return db.update("table_keys", cv, where,
				new String[] { String.valueOf(key.getKeyString()) }) > 0;
	}

	/**
	 * Returns null when no row matches. If more than one row matched, the last row read wins.
	 */
	public Key select(String keyString) {

		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "table_keys",
				"keyString"), new String[] { String.valueOf(keyString) });

		Key key = null;
		while (cursor.moveToNext()) {
			String keyTag = cursor.getString(cursor.getColumnIndex("keyTag"));
			long eDateMillis = cursor.getLong(cursor
					.getColumnIndex("expire_date"));
			long bDateMillis = cursor.getLong(cursor
					.getColumnIndex("bind_date"));

			// The Key takes the caller's keyString, which equals the stored value because it was
			// the match condition.
			key = new Key(keyString, new Date(eDateMillis), new Date(
					bDateMillis));
			key.setKeyTag(keyTag);

		}
		cursor.close();
		return key;
	}

	/**
	 * Returns an empty list when the table has no rows, never null.
	 */
	public List<Key> selectAll() {

		Cursor cursor = db.rawQuery(
				String.format("SELECT * FROM %s ", "table_keys"), null);

		List<Key> keyList = new ArrayList<Key>();
		while (cursor.moveToNext()) {
			String keyString = cursor.getString(cursor
					.getColumnIndex("keyString"));
			String keyTag = cursor.getString(cursor.getColumnIndex("keyTag"));
			long eDateMillis = cursor.getLong(cursor
					.getColumnIndex("expire_date"));
			long bDateMillis = cursor.getLong(cursor
					.getColumnIndex("bind_date"));

			Key key = new Key(keyString, new Date(eDateMillis), new Date(
					bDateMillis));
			key.setKeyTag(keyTag);
			keyList.add(key);
		}
		cursor.close();
		return keyList;
	}
}
