/*
 * Process-wide holder for one SQLite database. The first getInstance call opens it through a
 * private open helper and keeps a readable and a writable handle for all later callers. The helper
 * creates a key/value settings table and a battery_app table keyed by package name. On a downgrade
 * it drops both tables and recreates them empty.
 */
package com.selratra.cleanmaster.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager
{

    private static volatile DatabaseManager instance;

    private SQLiteDatabase readableDatabase;
    private SQLiteDatabase writableDatabase;

    public static DatabaseManager getInstance(Context context)
    {
        // Double-checked locking on a volatile field, so concurrent first calls construct only one
        // manager; the context passed on later calls is ignored.
        if (instance == null)
        {
            synchronized (DatabaseManager.class)
            {
                if (instance == null)
                        instance = new DatabaseManager(context);
            }
        }
        return instance;
    }

    private DatabaseManager(Context context)
    {
        AssistanceDbHelper helper = new AssistanceDbHelper(context);
        readableDatabase = helper.getReadableDatabase();
        writableDatabase = helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadable()
    {
        return readableDatabase;
    }

    public SQLiteDatabase getWritable()
    {
        return writableDatabase;
    }

    private class AssistanceDbHelper extends SQLiteOpenHelper
    {

        AssistanceDbHelper(Context context) {
            super(context, "assistance.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE settings(key TEXT PRIMARY KEY,value TEXT);");
            sqLiteDatabase.execSQL("CREATE TABLE battery_app(pkgname TEXT PRIMARY KEY,appname TEXT,value INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

        /**
         * Any downgrade loses every stored row, since both tables are dropped before onCreate runs
         * again.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS battery_app");
            onCreate(db);
        }
    }
}
