package com.renbevia.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * A setting kept in the table t_value of DateBase. Reads are made at get(), so a Value may be
 * built before DateBase.Init; until then it holds what was set in memory.
 */
public class Value<T> {
	private static final HashMap<String, String> unsaved = new HashMap<String, String>();
	private final String key;
	private final T def;

	private Value(String key, T def) {
		this.key = key;
		this.def = def;
	}

	public static <T> Value<T> newValue(String key, T def) {
		return new Value<T>(key, def);
	}

	@SuppressWarnings("unchecked")
	public T get() {
		String s = null;
		SQLiteDatabase db = DateBase.getDb();
		if (db != null && db.isOpen()) {
			Cursor c = db.query("t_value", new String[] { "value" }, "key=?", new String[] { key }, null, null, null);
			if (c.moveToFirst())
				s = c.getString(0);
			c.close();
		}
		synchronized (unsaved) {
			if (s == null)
				s = unsaved.get(key);
		}
		if (s == null)
			return def;
		if (def instanceof Float)
			return (T) Float.valueOf(s);
		if (def instanceof Integer)
			return (T) Integer.valueOf(s);
		return (T) s;
	}

	public void set(T value) {
		String s = String.valueOf(value);
		SQLiteDatabase db = DateBase.getDb();
		if (db != null && db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("value", s);
			db.replace("t_value", null, cv);
		} else {
			synchronized (unsaved) {
				unsaved.put(key, s);
			}
		}
	}
}
