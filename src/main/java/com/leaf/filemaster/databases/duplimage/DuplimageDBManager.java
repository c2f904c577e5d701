/*
 * Static helpers that reach the image table through the content resolver for insertion and
 * fingerprint lookup, and through a direct DuplimageDBHelper for clearing it.
 */
package com.leaf.filemaster.databases.duplimage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DuplimageDBManager {

    public static Uri insert(Context mContext, ContentValues cv) {
        return mContext.getContentResolver().insert(DuplimageContentProvider.getURI(), cv);
    }

    public static String getFingerPrint(Context context, String pathMd5) {

        final String MDS_PATH = DuplimageContentProvider.PATH_MDS;
        final String FP = DuplimageContentProvider.FINGER_PRINT;
        final Uri uri = DuplimageContentProvider.getURI();
        // Binds pathMd5 as an argument, so the key is matched exactly.
        final String selection = MDS_PATH + " =?";
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{pathMd5}, null);

        String fingerPrint = null;
        // Returns the fingerprint of the first matching row, or null when the query failed or
        // nothing matched.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(FP);
            fingerPrint = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return fingerPrint;
    }

    public static void cleanTable(Context context) {
        // A new helper is built for each call rather than going through the content resolver.
        DuplimageDBHelper dbHelper = new DuplimageDBHelper(context);
        dbHelper.clean();
    }
}
