package com.leaf.filemaster.file.helper;

import android.os.Environment;

import com.leaf.filemaster.base.LeafApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage the file browser can open: the primary one, and a removable card when there is one.
 */
public class ExternalStorage {

    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    public static boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * "sdCard" is the primary storage; "externalSdCard", when present, is the root of the first
     * other storage that holds app files (the part of its files dir before "/Android/").
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<>();
        locations.put(SD_CARD, Environment.getExternalStorageDirectory());
        File[] dirs = LeafApplication.getContext().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/");
                locations.put(EXTERNAL_SD_CARD, new File(end > 0 ? path.substring(0, end) : path));
                break;
            }
        }
        return locations;
    }
}
