/*
 * Keeps process-wide disk caches of whole files, backed by DiskLruCache. getInstance returns one
 * manager per name, each bound to its own folder under the backup directory. The DiskLruCache is
 * opened lazily by cache() on first use and opened again after it has been closed, as clearCache
 * does. Every public method hashes the caller's key with BackupUtils.hashKeyForDisk, so callers
 * always pass the original key. IO errors are logged and become a no-op, null or false.
 */
package com.leaf.filemaster.databases.libcore.io;

import android.content.Context;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A disk cache of backed-up files under BackupUtils.getBackupDir()/name, one entry per key.
 * Each entry is the file "hashKeyForDisk(key).0", which DataCacheUtil.getImageUrl points at.
 */
public class DataCacheManager {
    private static final String TAG = "DataCacheManager";
    /**
     * 512 MiB, that is 536,870,912 bytes; once the entries exceed it, DiskLruCache evicts the
     * least recently used ones.
     */
    private static final long MAX_SIZE = 512L * 1024 * 1024;
    /**
     * Read and written only inside the class-synchronized getInstance, so two callers asking for
     * the same name get the same manager.
     */
    private static final Map<String, DataCacheManager> sInstances = new HashMap<>();

    private final File mDir;
    private DiskLruCache mCache;

    private DataCacheManager(File dir) {
        mDir = dir;
    }

    public static synchronized DataCacheManager getInstance(Context context, String name) {
        DataCacheManager manager = sInstances.get(name);
        if (manager == null) {
            manager = new DataCacheManager(new File(BackupUtils.getBackupDir(), name));
            sInstances.put(name, manager);
        }
        return manager;
    }

    /**
     * Synchronized on the manager so that two threads cannot open the same folder twice; app
     * version 1 and one value per entry match the index 0 used by the readers and writers below.
     */
    private synchronized DiskLruCache cache() throws IOException {
        if (mCache == null || mCache.isClosed()) {
            mCache = DiskLruCache.open(mDir, 1, 1, MAX_SIZE);
        }
        return mCache;
    }

    public void writeCache(File file, String key) {
        try {
            // edit returns null while another edit of the same key is still open, and then the
            // write is skipped without an error.
            DiskLruCache.Editor editor = cache().edit(BackupUtils.hashKeyForDisk(key));
            if (editor == null) {
                return;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = editor.newOutputStream(0);
            try {
                BackupUtils.copy(in, out);
                // The value stream must be closed before commit so that the copied bytes are
                // complete when the entry is published.
                out.close();
                editor.commit();
            } catch (IOException e) {
                // Discards the partly written value so the entry keeps its previous content, if
                // any; the rethrow lets the outer catch log it, and finally still closes the
                // source file.
                editor.abort();
                throw e;
            } finally {
                in.close();
            }
            // Writes the journal to disk so the committed entry survives a restart.
            cache().flush();
        } catch (IOException e) {
            Log.e(TAG, "writeCache " + key, e);
        }
    }

    /**
     * The stream of the entry, or null when there is none.
     */
    public InputStream getCache(String key) {
        try {
            DiskLruCache.Snapshot snapshot = cache().get(BackupUtils.hashKeyForDisk(key));
            // Value index 0 is the only value each entry has.
            return snapshot == null ? null : snapshot.getInputStream(0);
        } catch (IOException e) {
            Log.e(TAG, "getCache " + key, e);
            return null;
        }
    }

    public boolean deleteCacheFile(String key) {
        try {
            // remove returns false when there is no entry for the key or it is being edited.
            return cache().remove(BackupUtils.hashKeyForDisk(key));
        } catch (IOException e) {
            Log.e(TAG, "deleteCacheFile " + key, e);
            return false;
        }
    }

    public void clearCache() {
        try {
            // delete closes the cache and removes every file in its folder; the next cache() call
            // sees the closed cache and opens a new, empty one.
            cache().delete();
        } catch (IOException e) {
            Log.e(TAG, "clearCache", e);
        }
    }
}
