/*
 * Wraps the app's local SQLite database through SQLiteOpenHelper: the first open runs onCreate,
 * which builds the three tables and seeds gensetting with its one blank row. Settings are
 * therefore always updated in place, never inserted. Every execute or query call goes through
 * getWritableDatabase, which opens the database again when needed. The file location lives in a
 * static field shared by all instances and is set by the constructor.
 */
package com.beltavik.plusb2b.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * The local database: gensetting (the one row of saved store/user settings), SYS11 (system
 * values copied from the server) and ProductMaster (open cart lines, OSFLAG 'O').
 * execute and query open the database themselves, so a helper may be used again after close().
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "plusb2b.db";
    /**
     * Static, so databaseExists reports on the file of the last helper built with a non-null
     * context. It stays null until such a helper exists.
     */
    private static File dbFile;

    public DatabaseHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the number would change no table.
        super(context, DB_NAME, null, 1);
        if (context != null)
            dbFile = context.getDatabasePath(DB_NAME);
    }

    // Whether the database file was already created (by a helper made before this call)
    public static boolean databaseExists() throws IOException {
        return dbFile != null && dbFile.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gensetting (corpid TEXT NOT NULL DEFAULT '', userId TEXT NOT NULL DEFAULT '', "
                + "userName TEXT NOT NULL DEFAULT '', password TEXT NOT NULL DEFAULT '', "
                + "fullName TEXT NOT NULL DEFAULT '', userMobile TEXT NOT NULL DEFAULT '')");
        // The blank row exists from creation on, so code and tests write settings with UPDATE and
        // read the first row.
        db.execSQL("INSERT INTO gensetting (corpid, userId, userName, password, fullName, userMobile) VALUES ('', '', '', '', '', '')");
        db.execSQL("CREATE TABLE SYS11 (FIELD01 TEXT, FIELD03 TEXT)");
        db.execSQL("CREATE TABLE ProductMaster (FIELD01 TEXT, FIELD28 TEXT, VIEWSUBSITUDE TEXT, OSFLAG TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void execute(String sql, Object... bindArgs) {
        getWritableDatabase().execSQL(sql, bindArgs);
    }

    public Cursor query(String sql, String... selectionArgs) {
        // The caller owns the returned cursor and must close it. Reads also go through the
        // writable database.
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }
}
