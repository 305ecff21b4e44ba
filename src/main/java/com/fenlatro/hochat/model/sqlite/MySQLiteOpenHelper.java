/*
 * Creates and opens the local SQLite database TimData.db at schema version 1 through one shared
 * helper, and when the file is first created builds the TimUserData table holding user id,
 * nickname, avatar and gender.
 */
package com.fenlatro.hochat.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlatro.hochat.MyApplication;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    private Context mContext;
    private static MySQLiteOpenHelper mySQLiteOpenHelper;

    /**
     * Lazily builds the helper on the first call from MyApplication's context; later calls return
     * that same object, so callers share one helper and the database it opens.
     */
    public static MySQLiteOpenHelper getInstance() {
        if (mySQLiteOpenHelper == null) {
            mySQLiteOpenHelper = new MySQLiteOpenHelper(MyApplication.getContext(), "TimData.db", null, 1);
        }
        return mySQLiteOpenHelper;
    }

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; userid has no unique
        // constraint, so the same user can be stored in several rows.
        String createTimUserData = "create table TimUserData(" +
                "id integer primary key autoincrement," +
                "userid text," +
                "usernick text," +
                "useravatar text," +
                "usergender text)";
        db.execSQL(createTimUserData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
