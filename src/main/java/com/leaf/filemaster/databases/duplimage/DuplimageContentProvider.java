/*
 * Content provider that exposes one SQLite table of image records, each keyed by an MD5 of the
 * file path and holding a fingerprint of the image. Every CRUD method works on TABLE_NAME whatever
 * URI it receives, and uses the open helper that onCreate sets up. Exceptions are swallowed: query
 * returns null, insert returns Uri.EMPTY, and delete and update return 0. Writes call notifyChange
 * on the caller's URI, and query registers that URI on its cursor, so observers of the URI are
 * told to reload.
 */
package com.leaf.filemaster.databases.duplimage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class DuplimageContentProvider extends ContentProvider {
    public static final String  AUTHORITY     = "com.leaf.filemaster.databases.duplimage";

    public static final int     TYPE_MYAPPS_APPS  = 1;   // 图片  URI 类型

    public static Uri           URI           = null;

    public static final String  ID            = BaseColumns._ID;
    public static final String  PATH_MDS      = "pmd";         // 路径的 MD5
    public static final String  FINGER_PRINT  = "fp";          // 图片文件的指纹
    public static final String  DB_NAME       = "duplimage.db"; // 数据库名称
    public static final String  TABLE_NAME   = "duplimage";      // 表名
    public static final String PATH = "path";
    public static final int     DB_VERSION    = 1000;

    private static final Uri    URI_MYAPPS_APPS = Uri.parse("content://" + AUTHORITY
                                                      + File.separator + TABLE_NAME);

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH); // 匹配URI和类型的映射

    public static Uri getURI() {
        return URI_MYAPPS_APPS;
    }

    static {
        sURIMatcher.addURI(AUTHORITY, TABLE_NAME, TYPE_MYAPPS_APPS);
    }
    private SQLiteOpenHelper    mOpenHelper = null;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DuplimageDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor rc;
        try {

            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_NAME);
            // No grouping or having; selection and its arguments pass straight through to SQLite.
            rc = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registering the notification URI lets this cursor's observers hear the notifyChange
            // calls that insert, delete and update make on the same URI.
            rc.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            rc = null;
        }
        return rc;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri retUri;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            long rowID = db.insert(TABLE_NAME, null, values);
            // SQLite returns -1 on a failed insert, and observers are told of a change only when a
            // row was actually added.
            if (rowID != -1)
                getContext().getContentResolver().notifyChange(uri, null);
            // The row id is appended to the table URI, so row 5 gives .../duplimage/5; a failed
            // insert still builds a URI ending in /-1.
            retUri = Uri.parse(getURI() + "/" + rowID);
        } catch (Exception e) {
            retUri = Uri.EMPTY;
        }
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            count = db.delete(TABLE_NAME, selection, selectionArgs);
            // Observers are notified even when no row matched and count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            count = db.update(TABLE_NAME, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }
}
