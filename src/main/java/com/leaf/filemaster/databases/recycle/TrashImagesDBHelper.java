/*
 * SQLite helper for the recycle-bin database: it creates one table of path, name, album URL, type
 * and deletion time per binned file, and replaces it with an empty table when the version rises.
 */
package com.leaf.filemaster.databases.recycle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens backup.db, whose trashbackup table records each file moved to the recycle bin.
 */
public class TrashImagesDBHelper extends SQLiteOpenHelper {

    public TrashImagesDBHelper(Context context) {
        super(context, TrashImagesContentProvider.DB_NAME, null, TrashImagesContentProvider.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless, and AUTOINCREMENT keeps an ID from being
        // reused after its row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TrashImagesContentProvider.DB_TABLE + " ("
                + TrashImagesContentProvider.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TrashImagesContentProvider.FILE_PATH + " TEXT, "
                + TrashImagesContentProvider.FILE_NAME + " TEXT, "
                + TrashImagesContentProvider.ALBUM_URL + " TEXT, "
                + TrashImagesContentProvider.FILE_TYPE + " INTEGER, "
                + TrashImagesContentProvider.DELETE_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the table is dropped, so every record of a binned file is lost; nothing here
        // touches the files those rows named.
        db.execSQL("DROP TABLE IF EXISTS " + TrashImagesContentProvider.DB_TABLE);
        onCreate(db);
    }
}
