/*
 * Shortcuts that get a readable or writable SQLite database from the shared MySQLiteOpenHelper
 * instance.
 */
package com.fenlatro.hochat.util;

import android.database.sqlite.SQLiteDatabase;

import com.fenlatro.hochat.model.sqlite.MySQLiteOpenHelper;

public class DbUtil {

    public static SQLiteDatabase getReadableDatabase() {
        return MySQLiteOpenHelper.getInstance().getReadableDatabase();
    }

    public static SQLiteDatabase getWriteDatabase() {
        return MySQLiteOpenHelper.getInstance().getWritableDatabase();
    }
}
