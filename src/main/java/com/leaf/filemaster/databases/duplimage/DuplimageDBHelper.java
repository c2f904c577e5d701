/*
 * SQLite helper for the duplicate-image database: it creates one table of path, PATH_MDS and
 * fingerprint text columns, drops and recreates it when the version rises, and can empty it while
 * keeping the table.
 */
package com.leaf.filemaster.databases.duplimage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens duplimage.db, whose one table holds the stored fingerprint of each image path.
 */
public class DuplimageDBHelper extends SQLiteOpenHelper {

    public DuplimageDBHelper(Context context) {
        super(context, DuplimageContentProvider.DB_NAME, null, DuplimageContentProvider.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless, and AUTOINCREMENT never hands out an ID
        // twice, even after rows are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DuplimageContentProvider.TABLE_NAME + " ("
                + DuplimageContentProvider.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DuplimageContentProvider.PATH_MDS + " TEXT, "
                + DuplimageContentProvider.FINGER_PRINT + " TEXT, "
                + DuplimageContentProvider.PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade does not migrate rows, so every stored fingerprint is lost.
        db.execSQL("DROP TABLE IF EXISTS " + DuplimageContentProvider.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Removes every stored fingerprint.
     */
    public void clean() {
        // A null where clause deletes all rows; getWritableDatabase may create or upgrade the
        // database first.
        getWritableDatabase().delete(DuplimageContentProvider.TABLE_NAME, null, null);
    }
}
