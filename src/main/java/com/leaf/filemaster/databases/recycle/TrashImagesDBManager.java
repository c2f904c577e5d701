/*
 * Records files sent to the trash and reads them back through the trash provider. The list insert
 * turns each path into a parent directory and name. It queues one insert per path on a lazily
 * created single-thread executor, so inserts leave the caller's thread and run in the order
 * queued. Deletes, counts and queries run synchronously through the content resolver. The count
 * methods close their cursors, while getTrashImages hands its cursor to the caller.
 */
package com.leaf.filemaster.databases.recycle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.leaf.filemaster.base.LeafApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrashImagesDBManager {
    /**
     * Created on the first internalInsert and reused after that; its single worker thread runs
     * queued inserts one at a time.
     */
    private static ExecutorService executor;

    /**
     * Runs synchronously on the calling thread with the application context; internalInsert calls
     * it from the executor thread.
     */
    public static Uri insert(ContentValues values) {
        Context context = LeafApplication.getContext();
        return context.getContentResolver().insert(TrashImagesContentProvider.getURI(context, TrashImagesContentProvider.TYPE_TRASH_IMAGES), values);
    }

    /**
     * Pairs paths with album urls by index; with 3 paths and 1 url only the first path gets a url.
     * Empty paths are skipped but still use up their index, so the pairing stays positional.
     */
    public static void insert(List<String> listPath, List<String> albumUrlList ) {
        if (listPath != null) {
            for (int i = 0; i < listPath.size(); i++) {
                String path = listPath.get(i);
                String albumUrl = null;
                if (albumUrlList != null && i < albumUrlList.size()) {
                    albumUrl = albumUrlList.get(i);
                }

                if (!TextUtils.isEmpty(path)) {
                    internalInsert(path, albumUrl, TrashImagesContentProvider.FILE_TYPE_IMAGE);
                }
            }
        }
    }

    public static void delete(final String image_path, final String image_name) {
        Context context = LeafApplication.getContext();
        // image_path is compared with FILE_PATH, which internalInsert fills with the parent
        // directory, so callers pass the directory and the bare name separately.
        String selection = TrashImagesContentProvider.FILE_PATH + "= ? "
                + " AND "
                + TrashImagesContentProvider.FILE_NAME + " = ?";
        context.getContentResolver().delete(TrashImagesContentProvider
                .getURI(context, TrashImagesContentProvider.TYPE_TRASH_IMAGES),
                selection, new String[]{image_path, image_name});
    }

    public static int getTrashImagesCount(final Context context) {
        Cursor cursor = null;
        int count = 0;
        String sortOrder = TrashImagesContentProvider.ID + " DESC";
        // Counts every row; the sort order has no effect on the count.
        cursor = context.getContentResolver().
                query(TrashImagesContentProvider.getURI(context, TrashImagesContentProvider.
                                TYPE_TRASH_IMAGES), null,
                        null, null, sortOrder);

        // A null cursor from a provider failure gives a count of 0.
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns an open cursor, newest row first, which the caller must close; it may be null if the
     * provider query failed.
     */
    public static Cursor getTrashImages(final Context context) {
        String sortOrder = TrashImagesContentProvider.ID + " DESC";
        return context.getContentResolver().
                query(TrashImagesContentProvider.getURI(context,
                                TrashImagesContentProvider.TYPE_TRASH_IMAGES), null,
                        null, null, sortOrder);
    }

    public static int getTrashImagesCount(final Context context, int days) {
        Cursor cursor = null;
        int count = 0;
        String sortOrder = TrashImagesContentProvider.ID + " DESC";
        // Counts rows deleted within the last days days: with days = 7 the argument is now − 7 ×
        // DAY_IN_MILLIS, so only delete times after that cutoff match.
        String selection = TrashImagesContentProvider.DELETE_TIME + " > ?";
        cursor = context.getContentResolver().query(TrashImagesContentProvider.getURI(context,
                TrashImagesContentProvider.TYPE_TRASH_IMAGES), null, selection,
                new String[]{String.valueOf(System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS)}, sortOrder);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same rule as the app manager: truncated whole days plus 1, so a time 30 hours ago gives 2.
     */
    public static int getTimeDaysAgo(long mDateLong) {
        long time = System.currentTimeMillis() - mDateLong;
        return (int) (time / (1000 * 60 * 60 * 24)) + 1;
    }

    /**
     * Returns at once; the file is split and inserted later on the executor thread.
     */
    public static void internalInsert(final String path, final String album_url, final int file_type) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                ContentValues values = new ContentValues();
                // File.getParent returns null for a path with no directory part, so such a row has
                // no stored parent.
                values.put(TrashImagesContentProvider.FILE_PATH, file.getParent());
                values.put(TrashImagesContentProvider.FILE_NAME, file.getName());
                // An empty or null album url leaves that column out of this insert.
                if (!TextUtils.isEmpty(album_url)) {
                    values.put(TrashImagesContentProvider.ALBUM_URL, album_url);
                }
                values.put(TrashImagesContentProvider.FILE_TYPE, file_type);
                // Stamped when the task runs, which can be after it was queued.
                values.put(TrashImagesContentProvider.DELETE_TIME, System.currentTimeMillis());
                if (file != null) {
                    Log.d("trash_dev", "file : " + file.getName() + " " + file.getParent() + " album_url: " + album_url);
                }

                // Goes through the resolver, so the provider notifies observers; the returned Uri
                // is dropped.
                insert(values);
            }
        });
    }
}
