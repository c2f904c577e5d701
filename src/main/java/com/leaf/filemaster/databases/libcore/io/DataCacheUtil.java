/*
 * Static front end to the DataCacheManager named imagecache that stores files under string keys
 * built as parent path plus separator plus file name. Writes run either on the caller's thread or
 * on one shared single-thread executor, so queued writes run one at a time in the order they were
 * submitted. Reads turn a cached stream back into a file at the original path and create its
 * parent folder and the file if needed. getImageUrl builds a path of its own from a hash of the
 * same key.
 */
package com.leaf.filemaster.databases.libcore.io;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataCacheUtil {

    /**
     * Created the first time an async backup is requested, then shared by backupUI and
     * backgroundBackup; it is never shut down.
     */
    private static ExecutorService singleThreadExecutor = null;
    public static final String     IMAGE_CACHE          = "imagecache";

    private static final String DOT = ".0";

    /**
     * 将文件写入cache
     *
     * @param key  获取缓存key值，由backupFilePath+fileName取得
     * @param file 具体文件
     */
    public static void backup(Context context, String key, File file) {
        // Only an existing regular file is written, synchronously on the calling thread; anything
        // else just logs.
        if (file != null && file.exists() && file.isFile()) {

            DataCacheManager.getInstance(context, IMAGE_CACHE).writeCache(file, key);
        } else {

            Log.d("devtag", "backup failed ");
        }
    }

    public static void backupUI(final Context context, final String key, final File file) {

        // Unlike backup, this checks only for null, so a file that is missing or a directory is
        // still queued.
        if (file != null) {
            if (singleThreadExecutor == null)
                singleThreadExecutor = Executors.newSingleThreadExecutor();

            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DataCacheManager.getInstance(context, IMAGE_CACHE).writeCache(file, key);

                }
            });
        }

    }

    /**
     * 将文件夹下的图片写入缓存
     *
     * @param backupFilePath 需要写入缓存的文件夹
     */
    public static void backup(Context context, List<String> backupFilePath) {

        for (String file : backupFilePath) {

            // An empty entry stops the whole loop, so for ["/a/b", "", "/c"] only "/a/b" is
            // queued.
            if (TextUtils.isEmpty(file))
                break;
            File mFile = new File(file);
            // A missing path is created as a directory with mkdir, which makes only the last
            // segment, and the path is then used both as the key and as the file to queue.
            if (!mFile.exists()) {

                mFile.mkdir();
            }

            backgroundBackup(context, file, mFile);
        }
    }

    /**
     * 将文件写入cache
     *
     * @param key         获取缓存key值，由backupFilePath+fileName取得
     * @param backupFiles 具体文件
     */
    public static void backgroundBackup(final Context context, final String key, final File
            backupFiles) {

        if (backupFiles != null) {
            if (singleThreadExecutor == null)
                singleThreadExecutor = Executors.newSingleThreadExecutor();

            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DataCacheManager.getInstance(context, IMAGE_CACHE).writeCache(backupFiles, key);

                }
            });
        }

    }

    /**
     * 根据key获取inputstream
     */
    public static InputStream getCacheInputStream(Context context, String key) {

        return DataCacheManager.getInstance(context, IMAGE_CACHE).getCache(key);
    }

    /**
     * 根据key获取File
     *
     * @param filePath 文件父路径
     * @param fileName 文件名称
     */
    public static File getCacheFile(Context context, String filePath, String fileName) {

        File mCacheFile = null;
        // Returns null when either part is empty, when the cache has no stream for the key, or
        // when copying the stream fails.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {

            return mCacheFile;
        }
        // Matches the key form the backup methods expect: "/sdcard/x" and "a.jpg" give
        // "/sdcard/x/a.jpg".
        String key = filePath + File.separator + fileName;

        InputStream mInput = getCacheInputStream(context, key);
        if (mInput != null) {
            File mFile = new File(filePath);
            if (!mFile.exists()) {

                mFile.mkdir();
            }

            mCacheFile = new File(mFile, fileName);
            if (!mCacheFile.exists()) {
                try {

                    mCacheFile.createNewFile();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            Log.d("devtag2", "  devtag getCacheFile : " + mCacheFile.getPath() + "   isDirectory: " +
                    mCacheFile.isDirectory() + " isFile：" + mCacheFile.isFile());

            try {

                // The cached bytes are written into the file at the original location, and the
                // file that BackupUtils returns is what the caller gets.
                mCacheFile = BackupUtils.writeInputStreamFile(mInput, mCacheFile);
            } catch (IOException e) {

                e.printStackTrace();
                mCacheFile = null;
            }
        }
        return mCacheFile;

    }

    public static boolean deleteCacheFile(Context context, String key) {
        return DataCacheManager.getInstance(context, IMAGE_CACHE).deleteCacheFile(key);
    }

    /**
     * 检查缓存是否存在
     */
    public static boolean isCacheExists(Context context, String filePath, String fileName) {

        // Checking existence rebuilds the file on disk as a side effect, so this call writes files
        // when the entry exists.
        File mFile = getCacheFile(context, filePath, fileName);
        return mFile != null;
    }

    /**
     * 删除缓存目录
     */
    public static void clear(Context context) {

        DataCacheManager.getInstance(context, IMAGE_CACHE).clearCache();
    }

    public static String getImageUrl(String path, String filename) {

        // The key has the same form as in getCacheFile, and its disk hash names a file in the
        // imagecache folder under the backup directory.
        String key = path + File.separator + filename;
        File cacheDir = new File(BackupUtils.getBackupDir(), IMAGE_CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String hashKey = BackupUtils.hashKeyForDisk(key);
        File mFile = new File(cacheDir, hashKey);
        // An empty placeholder file is created when none exists, so the returned path always
        // points at an existing file unless creation fails.
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // ".0" is appended after the hash file's path, so the string names a sibling path and not
        // the placeholder file itself.
        String imgUrl = mFile.getPath() + DOT;
        return imgUrl;
    }

}
