/*
 * Static helpers that send app-record reads and writes through the content resolver to the
 * provider's single table Uri, so the provider's change notifications reach observers. The two
 * queries differ only in the APP_TYPE value they select and return cursors the caller must close.
 * cleanTable goes to the database helper directly instead of through the resolver.
 */
package com.leaf.filemaster.databases.myapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.ExecutorService;

public class AppsDBManager {

    private static ExecutorService executor;

    public static Uri insert(final Context context, ContentValues values) {
        return context.getContentResolver().insert(AppsContentProvider.getURI(context, AppsContentProvider.TYPE_MYAPPS_APPS), values);
    }

    public static Cursor getSystemApps(final Context context) {
        String sortOrder = AppsContentProvider.ID + " DESC";
        // The two placeholders are filled with APP_TYPE 0 (system) and STATUS 0 (installed); _id
        // DESC lists the newest inserted rows first.
        String selection = AppsContentProvider.APP_TYPE + "= ? AND " + AppsContentProvider.STATUS + "= ? ";
        return context.getContentResolver().
                query(AppsContentProvider.getURI(context, AppsContentProvider.TYPE_MYAPPS_APPS), null,
                        selection, new String[]{String.valueOf(AppsContentProvider.TYPE_SYSTEM_APP), String.valueOf(AppsContentProvider.TYPE_APP_INSTALLED)},
                        sortOrder);
    }

    public static Cursor getNonSystemApps(final Context context) {
        String sortOrder = AppsContentProvider.ID + " DESC";
        // Same as the system query but with APP_TYPE 1, so only installed non-system apps are
        // returned.
        String selection = AppsContentProvider.APP_TYPE + "= ? AND " + AppsContentProvider.STATUS + "= ? ";
        return context.getContentResolver().
                query(AppsContentProvider.getURI(context, AppsContentProvider.TYPE_MYAPPS_APPS), null,
                        selection, new String[]{String.valueOf(AppsContentProvider.TYPE_NON_SYSTEM_APP), String.valueOf(AppsContentProvider.TYPE_APP_INSTALLED)},
                        sortOrder);
    }


    public static void updateAppInfo(final Context context, ContentValues values, String pkgName) {
        // Every row with this package name is updated, not just the first.
        String selection = AppsContentProvider.PACKAGE + "= ? ";
        context.getContentResolver().update(AppsContentProvider.getURI(context, AppsContentProvider.TYPE_MYAPPS_APPS),
                values, selection, new String[]{pkgName});
    }


    public static int getTimeDaysAgo(long mDateLong) {
        long time = System.currentTimeMillis() - mDateLong;
        // Whole days are truncated and then 1 is added, so 0 to 23 hours ago gives 1 and 30 hours
        // ago gives 2; a time 30 hours in the future gives -1 + 1 = 0.
        return (int) (time / (1000 * 60 * 60 * 24)) + 1;
    }

    public static void cleanTable(Context context) {
        // A new helper is built on each call, and the table is cleared without going through the
        // content resolver.
        AppsDBHelper appsDBHelper = new AppsDBHelper(context);
        appsDBHelper.clean();
    }


}
