/*
 * Tracks the browser's current folder as a path string and turns it into a list of bare names.
 * Each navigation call first updates mCurrentDir and then lists it again. Folders always come
 * first, sorted by name ignoring case, and files follow in the order given by mSortType; names
 * starting with a dot are left out unless hidden files are shown. Changes to show-hidden or the
 * sort type take effect at the next listing.
 */
package com.leaf.filemaster.file.helper;

import com.leaf.filemaster.utility.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The folder the browser shows, and the listing of it: folders first, then files in the sort
 * order of Constants.SORT_TYPE_FILE_*.
 */
public class FileManager {

    /**
     * Starts at the file-system root until a caller opens another folder.
     */
    private String mCurrentDir = "/";
    private boolean mShowHidden = false;
    private int mSortType = Constants.SORT_TYPE_FILE_NAME;

    public void setShowHiddenFiles(boolean show) {
        mShowHidden = show;
    }

    public void setSortType(int type) {
        mSortType = type;
    }

    public String getCurrentDir() {
        return mCurrentDir;
    }

    /**
     * Opens path and returns its listing.
     */
    public ArrayList<String> setHomeDir(String path) {
        // The path is not checked; a path that is missing or not a folder gives an empty listing.
        mCurrentDir = path;
        return listCurrentDir();
    }

    /**
     * Opens a folder inside the current one, or the full path given, and returns its listing.
     */
    public ArrayList<String> getNextDir(String path, boolean isFullPath) {
        // A relative name is joined to the current folder, e.g. /sdcard with DCIM gives
        // /sdcard/DCIM.
        mCurrentDir = isFullPath ? path : new File(mCurrentDir, path).getPath();
        return listCurrentDir();
    }

    /**
     * Opens the parent of the current folder and returns its listing.
     */
    public ArrayList<String> getPreviousDir() {
        // getParent is null at the root, so from / the folder stays the same and is listed again.
        String parent = new File(mCurrentDir).getParent();
        if (parent != null) {
            mCurrentDir = parent;
        }
        return listCurrentDir();
    }

    /**
     * Makes an empty file (type 0) or a folder (type 1) in the current folder.
     */
    public boolean createDir(String name, int type) {
        // Any type other than 1 makes a file.
        File target = new File(mCurrentDir, name);
        if (type == 1) {
            // mkdir makes a single level and returns false when the folder already exists.
            return target.mkdir();
        }
        try {
            // createNewFile returns false when a file of that name already exists.
            return target.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Renames the file at path to newName in the same folder.
     */
    public boolean renameTarget(String path, String newName) {
        File source = new File(path);
        File target = new File(source.getParentFile(), newName);
        // Refuses a name already taken, so an existing file is never replaced; false also when the
        // rename itself fails.
        return !target.exists() && source.renameTo(target);
    }

    private ArrayList<String> listCurrentDir() {
        ArrayList<File> folders = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null for an unreadable or missing folder, which lists as empty.
        File[] entries = new File(mCurrentDir).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!mShowHidden && entry.getName().startsWith(".")) {
                    continue;
                }
                (entry.isDirectory() ? folders : files).add(entry);
            }
        }
        // Folders are always sorted by name, whatever the sort type.
        Collections.sort(folders, comparator(Constants.SORT_TYPE_FILE_NAME));
        Collections.sort(files, comparator(mSortType));
        ArrayList<String> names = new ArrayList<>();
        for (File folder : folders) {
            names.add(folder.getName());
        }
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    private static Comparator<File> comparator(final int sortType) {
        return new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                switch (sortType) {
                    case Constants.SORT_TYPE_FILE_TYPE:
                        // Sorts by extension and then by name, e.g. b.JPG before a.png since jpg
                        // is less than png; names without a dot have an empty extension and come
                        // first.
                        int byType = extension(a).compareTo(extension(b));
                        return byType != 0 ? byType : byName(a, b);
                    case Constants.SORT_TYPE_FILE_SIZE:
                        // Largest first; the date case below puts the newest first.
                        return Long.compare(b.length(), a.length());
                    case Constants.SORT_TYPE_FILE_DATE:
                        return Long.compare(b.lastModified(), a.lastModified());
                    default:
                        return byName(a, b);
                }
            }
        };
    }

    private static int byName(File a, File b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The last dot counts, so archive.tar.gz gives gz and .nomedia gives nomedia;
        // Locale.ENGLISH keeps lowercasing the same on any device locale, such as Turkish.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }
}
