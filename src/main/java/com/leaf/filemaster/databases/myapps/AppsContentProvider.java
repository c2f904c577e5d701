/*
 * Exposes one SQLite table of installed-app records through a content provider, backed by the
 * helper created in onCreate. Query, insert, update and delete all work on that one table whatever
 * Uri is passed. The Uri is used only to register and fire change notifications, so cursors from
 * query refresh after writes made through the same Uri. Failures are caught and returned as null,
 * Uri.EMPTY or 0 instead of being thrown.
 */
package com.leaf.filemaster.databases.myapps;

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

public class AppsContentProvider extends ContentProvider {

    public static Uri URI;

    /*Type*/
    public static final int TYPE_SYSTEM_APP = 0;
    /**
     * These 0/1 values are what the manager compares against the APP_TYPE column to split system
     * from non-system apps.
     */
    public static final int TYPE_NON_SYSTEM_APP = 1;

    /**
     * Stored in the STATUS column; the manager's queries only return rows whose status equals
     * TYPE_APP_INSTALLED.
     */
    public static final int TYPE_APP_INSTALLED = 0;
    public static final int TYPE_APP_UNINSTALLED = 1;
    /**
     * Key accepted by getURI and registered with the matcher for the table path; it shares the
     * value 1 with constants that are meant for other columns.
     */
    public static final int TYPE_MYAPPS_APPS = 1;

    public static final String AUTHORITY = "com.leaf.filemaster.databases.myapps.apps";

    /*DataBase*/
    public static final int DB_VERSION = 1001;
    public static final String DB_NAME = "myapps.db";
    public static final String TABLE_NAME = "appsinfo";

    /*本连接的Uri*/
    private static final Uri URI_MYAPPS_APPS = Uri.parse("content://" + AUTHORITY + File.separator + TABLE_NAME);

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Null until onCreate runs; every operation dereferences it.
     */
    private SQLiteOpenHelper mOpenHelper = null;

    static {
        sURIMatcher.addURI(AUTHORITY, TABLE_NAME, TYPE_MYAPPS_APPS);
    }

    // ID是唯一的标识用于代表一条对应的记录行信息.
    public static final String ID = "_id";

    public static final String APP_NAME = "name";
    public static final String VERSION = "version";
    public static final String VERSION_CODE = "versioncode";
    public static final String PACKAGE = "package";
    public static final String PATH = "path";
    //0 is system app
    public static final String APP_TYPE = "systemapp";
    public static final String APK_SIZE = "apksize";
    public static final String FIRST_INSTALL_TIME = "fisttime";
    public static final String LAST_UPDATE_TIME = "updatetime";
    public static final String STATUS = "status";
    public static final String ICON_URL = "icon";

    public AppsContentProvider() {
    }

    /**
     * Returns the fixed table Uri for TYPE_MYAPPS_APPS and null for any other type; the context is
     * not read.
     */
    public static Uri getURI(Context context, int type) {
        switch (type) {
            case TYPE_MYAPPS_APPS:
                return URI_MYAPPS_APPS;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; SQLiteOpenHelper opens or creates it on
        // the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new AppsDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registering the caller's Uri lets the notifyChange calls in insert, update and
            // delete on that Uri reach this cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // Any failure yields a null cursor, so callers must check for null.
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
            long rowID = db.insert(TABLE_NAME, null, values);
            // SQLiteDatabase.insert reports failure as -1. Observers are then not told, and null
            // is returned.
            if (rowID == -1) {
                return null;
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.parse(AppsContentProvider.getURI(getContext(), TYPE_MYAPPS_APPS) + "/" + rowID);
        } catch (Exception e) {
            // An exception gives Uri.EMPTY, which differs from the null returned when the insert
            // reports -1.
            return Uri.EMPTY;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // A null selection deletes every row; observers are notified even when no row was
            // removed.
            int counts = db.delete(TABLE_NAME, selection, selectionArgs);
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
            // Updates every row matching the selection, and notifies even when the count is 0.
            int counts = db.update(TABLE_NAME, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return counts;
        } catch (Exception e) {
            return 0;
        }
    }
}
