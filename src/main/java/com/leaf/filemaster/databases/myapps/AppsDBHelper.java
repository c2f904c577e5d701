/*
 * SQLite helper for the apps database: it creates the appsinfo table of name, version, package,
 * path, type, size, install and update times, status and icon URL per app, drops and recreates it
 * when the version rises, and can delete all rows while keeping the table.
 */
package com.leaf.filemaster.databases.myapps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens myapps.db, whose appsinfo table keeps one row per package the device has or had.
 */
public class AppsDBHelper extends SQLiteOpenHelper {

    public AppsDBHelper(Context context) {
        super(context, AppsContentProvider.DB_NAME, null, AppsContentProvider.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because ON CONFLICT REPLACE deletes the old row and inserts a new one, a package that is
        // stored again gets a new, larger ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AppsContentProvider.TABLE_NAME + " ("
                + AppsContentProvider.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppsContentProvider.APP_NAME + " TEXT, "
                + AppsContentProvider.VERSION + " TEXT, "
                + AppsContentProvider.VERSION_CODE + " INTEGER, "
                // A new row for a package takes the place of its old one.
                + AppsContentProvider.PACKAGE + " TEXT UNIQUE ON CONFLICT REPLACE, "
                + AppsContentProvider.PATH + " TEXT, "
                + AppsContentProvider.APP_TYPE + " INTEGER, "
                + AppsContentProvider.APK_SIZE + " INTEGER, "
                + AppsContentProvider.FIRST_INSTALL_TIME + " INTEGER, "
                + AppsContentProvider.LAST_UPDATE_TIME + " INTEGER, "
                + AppsContentProvider.STATUS + " INTEGER, "
                + AppsContentProvider.ICON_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade does not migrate rows, so every stored app is lost until rows are written
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + AppsContentProvider.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Removes every app row.
     */
    public void clean() {
        // A null where clause deletes all rows; SQLite does not reset the AUTOINCREMENT counter on
        // delete, so new IDs continue above the old highest one.
        getWritableDatabase().delete(AppsContentProvider.TABLE_NAME, null, null);
    }
}
