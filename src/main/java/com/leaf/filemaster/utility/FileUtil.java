package com.leaf.filemaster.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.LeafApplication;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File operations shared by the screens, and the media store rows that follow them.
 */
public class FileUtil {

    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] AUDIO_EXT = {".mp3", ".m4a", ".wav", ".ogg", ".wma", ".flac", ".aac"};
    private static final String[] VIDEO_EXT = {".mp4", ".m4v", ".3gp", ".wmv", ".mkv", ".avi"};

    private static FileUtil sInstance;

    public static FileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtil();
        }
        return sInstance;
    }

    private static boolean endsWith(String name, String[] exts) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String ext : exts) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the icon of the file's kind; an image shows itself when thumbnail is true.
     */
    public static void setImageIcon(ImageView view, File file, boolean thumbnail) {
        String name = file.getName();
        if (file.isDirectory()) {
            view.setImageResource(R.drawable.img_bucket_icon);
        } else if (endsWith(name, IMAGE_EXT)) {
            view.setImageResource(R.drawable.thumb_picture_item_icon);
            if (thumbnail) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), view);
            }
        } else if (endsWith(name, AUDIO_EXT)) {
            view.setImageResource(R.drawable.thumb_music_item_icon);
        } else if (endsWith(name, VIDEO_EXT)) {
            view.setImageResource(R.drawable.thumb_video_item_icon);
        } else if (name.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
            view.setImageResource(R.drawable.thumb_home_apk_icon);
        } else {
            view.setImageResource(R.drawable.thumb_home_document_icon);
        }
    }

    /**
     * The MD5 of the file's bytes in lower-case hex, or "" when it can't be read.
     */
    public static String fileToMD5(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    md.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * As "ls -l" shows it for this app: "d" or "-", then r, w and x or "-".
     */
    public static String getFilePermission(File file) {
        return (file.isDirectory() ? "d" : "-") + (file.canRead() ? "r" : "-")
                + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-");
    }

    /**
     * {files, folders, total bytes} of the given paths, folders counted with all they hold.
     */
    public static String[] getNumFileFolder(ArrayList<String> paths) {
        long files = 0;
        long folders = 0;
        long bytes = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                folders++;
            } else {
                files++;
            }
            bytes += sizeOf(file);
        }
        return new String[]{String.valueOf(files), String.valueOf(folders), String.valueOf(bytes)};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * The media store's files whose path ends with ext.
     */
    public static Cursor initCursor(Context context, String ext) {
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%" + ext}, null);
    }

    /**
     * Deletes the file, or the folder with all it holds; true when nothing is left.
     */
    public static boolean deleteTarget(String path) {
        File target = new File(path);
        File[] children = target.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTarget(child.getAbsolutePath());
            }
        }
        return target.delete() || !target.exists();
    }

    /**
     * Removes a deleted file's row from the media store table of its fileType.
     */
    public static void galleryUpdateGallery(Context context, File file, int fileType) {
        if (context == null) {
            context = LeafApplication.getContext();
        }
        Uri uri;
        switch (fileType) {
            case TrashImagesContentProvider.FILE_TYPE_IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case TrashImagesContentProvider.FILE_TYPE_AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case TrashImagesContentProvider.FILE_TYPE_VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = MediaStore.Files.getContentUri("external");
                break;
        }
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{file.getAbsolutePath()});
    }

    /**
     * Asks the media scanner to index a file that is back on storage.
     */
    public static void galleryAddPic(Context context, File file) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(scan);
    }

    /**
     * The file path behind a content or file Uri, or null when there is none.
     */
    public String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
