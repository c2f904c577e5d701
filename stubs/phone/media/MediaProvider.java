/*
 * Stand-in for the phone's media provider (authority "media"), which the host running the app
 * here does not have. It indexes the files under external storage and answers MediaStore
 * queries, selections, sort orders and deletes on the images, audio, video and files tables from
 * that index, so the app's lists show the files that are really there. The host registers it;
 * a phone brings its own.
 */
package phone.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"wav", "audio/x-wav"}, {"ogg", "audio/ogg"},
                {"flac", "audio/flac"}, {"aac", "audio/aac"},
                {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
                {"wmv", "video/x-ms-wmv"}, {"avi", "video/avi"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"doc", "application/msword"},
                {"xml", "text/xml"}, {"html", "text/html"}, {"htm", "text/html"},
                {"apk", "application/vnd.android.package-archive"}, {"zip", "application/zip"}};
        for (String[] type : types) {
            MIME_TYPES.put(type[0], type[1]);
        }
    }

    private SQLiteDatabase mDb;
    private final Map<String, Long> mIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT,"
                + " media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, duration INTEGER, width INTEGER, height INTEGER, orientation INTEGER)");
        // Nothing ever fills the thumbnails or album_art tables, so thumbnail and album art
        // queries always come back empty in this stub, unlike a phone's provider, which generates
        // them.
        mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER,"
                + " image_id INTEGER, kind INTEGER)");
        mDb.execSQL("CREATE TABLE album_art (_id INTEGER PRIMARY KEY, album_id INTEGER, _data TEXT)");
        return true;
    }

    /**
     * The table and the row filter that a MediaStore Uri stands for.
     */
    private String[] target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        String table = "files";
        String where;
        switch (kind) {
            case "images":
                where = "media_type = " + TYPE_IMAGE;
                break;
            case "audio":
                if (segments.size() > 2 && "albumart".equals(segments.get(2))) {
                    table = "album_art";
                    where = segments.size() > 3 ? "album_id = " + Long.parseLong(segments.get(3)) : "1";
                    return new String[]{table, where};
                }
                where = "media_type = " + TYPE_AUDIO;
                break;
            case "video":
                where = "media_type = " + TYPE_VIDEO;
                break;
            default:
                where = "1";
                break;
        }
        if (segments.size() > 2 && "thumbnails".equals(segments.get(2))) {
            table = "thumbnails";
            where = "1";
        } else if (segments.size() > 3) {
            where = where + " AND _id = " + Long.parseLong(segments.get(3));
        }
        return new String[]{table, where};
    }

    private static String where(String base, String selection) {
        return selection == null || selection.trim().isEmpty() ? base : base + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Every query and delete rescans external storage first, so the table always matches the
        // files on disk. The phone's provider does not walk storage on each call; it learns of
        // files through its media scanner.
        scan();
        String[] target = target(uri);
        Cursor cursor = mDb.query(target[0], projection, where(target[1], selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Deletes the rows and their files, as the phone's provider does.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        String[] target = target(uri);
        String where = where(target[1], selection);
        Cursor cursor = mDb.query(target[0], new String[]{"_data"}, where, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        } finally {
            cursor.close();
        }
        int count = mDb.delete(target[0], where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert adds no row and returns null in this stub, whereas the phone's provider inserts
        // the row and returns its Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update changes nothing and reports zero rows here, unlike the phone's provider, which
        // updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every Uri here, while the phone's provider returns the MIME type of the
        // row or directory.
        return null;
    }

    /**
     * Indexes external storage again, keeping each path's _id.
     */
    private void scan() {
        mDb.beginTransaction();
        try {
            mDb.delete("files", null, null);
            index(Environment.getExternalStorageDirectory());
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private void index(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                index(file);
            } else {
                mDb.insert("files", null, row(file));
            }
        }
    }

    private ContentValues row(File file) {
        String path = file.getAbsolutePath();
        Long id = mIds.get(path);
        if (id == null) {
            id = (long) mIds.size() + 1;
            mIds.put(path, id);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        String mime = MIME_TYPES.get(ext);
        int type = mime == null ? TYPE_NONE : mime.startsWith("image/") ? TYPE_IMAGE
                : mime.startsWith("audio/") ? TYPE_AUDIO : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_NONE;
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("_size", file.length());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("mime_type", mime);
        values.put("media_type", type);
        values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        if (type == TYPE_AUDIO || type == TYPE_VIDEO) {
            putMetadata(values, path);
        }
        return values;
    }

    /**
     * Artist, album and duration from the file's own tags, as the phone's scanner reads them.
     */
    private static void putMetadata(ContentValues values, String path) {
        String artist = null;
        String album = null;
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            // A file the retriever can't read keeps the unknown values.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        values.put("artist", artist == null ? "<unknown>" : artist);
        values.put("album", album == null ? "<unknown>" : album);
        values.put("album_id", (album == null ? "" : album).hashCode() & 0x7fffffff);
        values.put("duration", duration == null ? 0 : Long.parseLong(duration));
    }
}
