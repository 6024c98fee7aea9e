/*
 * Keeps string settings as key-value rows in one SQLite table. getKey reads a value, setKey
 * inserts or overwrites it, and deleteKey removes the row. Each call gets its database through the
 * helper, which creates the table on first use and rebuilds it when the version changes.
 */
package ru.alroro.calldetector.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

/**
 * Настройки приложения: ключ - значение
 */
public class DatabaseParams extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "DATABASE_PARAMS";
    private final static Integer VERSION = 1;
    private final static String TABLE_PARAMS = "TABLE_PARAMS";
    private final static String KEY_KEY = "KEY_KEY";
    private final static String KEY_VALUE = "KEY_VALUE";

    public DatabaseParams(@Nullable Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column is the primary key, so each key holds at most one value; setKey relies on
        // this to replace a row rather than add a second one.
        db.execSQL(String.format("create table %s (%s text primary key, %s text)", TABLE_PARAMS, KEY_KEY, KEY_VALUE));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing every stored setting, and then recreates it
        // empty.
        db.execSQL("drop table if exists " + TABLE_PARAMS);
        onCreate(db);
    }

    /**
     * получить значение, null если ключа нет
     */
    @Nullable
    public String getKey(String key) {
        String value = null;
        Cursor cursor = getReadableDatabase().query(TABLE_PARAMS, new String[]{KEY_VALUE},
                KEY_KEY + " = ?", new String[]{key}, null, null, null);
        // If no row matches, value stays null; the primary key allows at most one match, so only
        // the first row is read.
        if (cursor.moveToFirst())
            value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * записать значение, заменяя прежнее
     */
    public void setKey(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        // CONFLICT_REPLACE deletes the existing row with the same key and inserts the new one, so
        // setting "a" twice leaves one row holding the second value.
        getWritableDatabase().insertWithOnConflict(TABLE_PARAMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * удалить ключ
     */
    public void deleteKey(String key) {
        // Deleting a key that is not stored affects no rows and raises no error.
        getWritableDatabase().delete(TABLE_PARAMS, KEY_KEY + " = ?", new String[]{key});
    }
}
