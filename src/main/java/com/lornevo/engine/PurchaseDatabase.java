/*
 * Opens a SQLite file, creating it on first use, whose purchased table keys each item by a text id
 * and stores its quantity. The constructor opens it writable at once, so onCreate has run before
 * anything else touches the file.
 */
package com.lornevo.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's purchase database: one row per purchased item.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private SQLiteOpenHelper mHelper;

    public PurchaseDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
            }

            // Schema version is 1 and this hook does nothing, so opening under a higher version
            // leaves the table as it was.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mHelper.getWritableDatabase();
    }

    public void close() {
        mHelper.close();
    }
}
