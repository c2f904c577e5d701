/*
 * Exposes one SQLite table of recycled files (parent path, name, album url, type, delete time)
 * through a content provider. Every operation works on that table whatever Uri is given; the Uri
 * serves only for change notifications, which cursors from query pick up. Unlike the app provider,
 * insert builds a row Uri even when the insert fails, so a failed insert comes back ending in -1.
 * Exceptions are caught and returned as null, Uri.EMPTY or 0.
 */
package com.leaf.filemaster.databases.recycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

public class TrashImagesContentProvider extends ContentProvider {

    public static Uri URI;

    /*Type*/
    public static final int TYPE_TRASH_IMAGES = 1;

    /*DataBase*/
    public static final int DB_VERSION = 1000;
    public static final String DB_NAME = "backup.db";
    public static final String DB_TABLE = "trashbackup";

    public static final String AUTHORITY = "com.leaf.filemaster.databases.recycle.recycle_backup";

    /*本连接的Uri*/
    private static final Uri URI_TRASH_IMAGES = Uri.parse("content://" + AUTHORITY + File.separator + DB_TABLE);

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper mOpenHelper = null;

    static {
        sURIMatcher.addURI(AUTHORITY, DB_TABLE, TYPE_TRASH_IMAGES);
    }

    // ID是唯一的标识用于代表一条对应的记录行信息.
    public static final String ID = "_id";
    /**
     * The manager fills FILE_PATH with the file's parent directory and FILE_NAME with its bare
     * name, and its delete matches on both.
     */
    public static final String FILE_PATH= "file_path";
    public static final String FILE_NAME = "file_name";
    public static final String ALBUM_URL = "album_url";
    public static final String FILE_TYPE = "file_type";
    /**
     * Milliseconds since the epoch at insert time; the manager's day-window count compares against
     * it.
     */
    public static final String DELETE_TIME = "delete_time";

    /**
     * The manager's list insert always stores FILE_TYPE_IMAGE; audio and video are only set by
     * callers of internalInsert.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_VIDEO = 3;


    public TrashImagesContentProvider() {
    }

    /**
     * Returns the table Uri for TYPE_TRASH_IMAGES and null for any other type; the context is not
     * read.
     */
    public static Uri getURI(Context context, int type) {
        switch (type) {
            case TYPE_TRASH_IMAGES:
                return URI_TRASH_IMAGES;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open backup.db; it is opened on the first readable or
        // writable request.
        mOpenHelper = new TrashImagesDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(DB_TABLE);
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Cursors are tied to the caller's Uri so that later notifyChange calls on it reach
            // observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // A failure yields null, so callers need to check for null.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            long rowID = db.insert(DB_TABLE, null, values);
            // Only a successful insert notifies observers.
            if (rowID != -1) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return Uri.parse(TrashImagesContentProvider.getURI(getContext(), TYPE_TRASH_IMAGES) + "/" + rowID);
        } catch (Exception e) {
            // An exception gives Uri.EMPTY instead of a row Uri.
            return Uri.EMPTY;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // A null selection removes every row; observers are notified even when the count is 0.
            int counts = db.delete(DB_TABLE, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return counts;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Notifies observers whether or not any row matched.
            int counts = db.update(DB_TABLE, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return counts;
        } catch (Exception e) {
            return 0;
        }
    }
}
