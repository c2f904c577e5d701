package com.leaf.filemaster.databases.libcore.io;

import com.leaf.filemaster.base.LeafApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where backups of deleted files live, and how their cache keys and copies are made.
 */
public class BackupUtils {

    /**
     * The app's private backup folder; DataCacheManager keeps one disk cache per name under it.
     */
    public static File getBackupDir() {
        return new File(LeafApplication.getContext().getFilesDir(), "backup");
    }

    /**
     * The MD5 of the key in lower-case hex, a name the disk cache accepts for any path.
     */
    public static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Copies the stream into the file, closes the stream and returns the file.
     */
    public static File writeInputStreamFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    /**
     * Copies what is left of in to out; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
