/*
 * A singleton that keeps the first context it is given and uses it to open the system uninstall
 * and install screens, printing any failure instead of throwing it. It also orders file arrays so
 * that names containing "download" come first.
 */
package com.leaf.filemaster.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class AppManagerHelper {

    private static AppManagerHelper appManagerHelper;

    private Context mContext;

    protected AppManagerHelper(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the instance, and contexts from later
     * calls are ignored.
     */
    public static AppManagerHelper getInstance(Context mContext) {
        if (appManagerHelper == null) {
            appManagerHelper = new AppManagerHelper(mContext);
        }
        return appManagerHelper;
    }

    public void uninstallByApi(String packageName) {
        try {
            // ACTION_DELETE with a package: URI opens the system's uninstall confirmation for that
            // package.
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstall_intent = new Intent(Intent.ACTION_DELETE, packageURI);
            mContext.startActivity(uninstall_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void installApk(File apk) {
        try {
            Intent install_intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the install screen start when mContext is not an Activity.
            install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri = Uri.fromFile(apk);
            install_intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(install_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File[] sortFileDir(File[] files) {
        Arrays.sort(files, new FileComparater());
        return files;
    }

    public class FileComparater implements Comparator<File> {
        
        /**
         * Only whether the lower-cased name contains "download" matters. When exactly one name
         * does, that file sorts first; otherwise the two compare equal, and Arrays.sort, which is
         * stable for objects, keeps their order. Music, Downloads, Apps becomes Downloads, Music,
         * Apps.
         */
        public int compare(File object1, File object2) {
            int i = 0;
            String file1 = object1.getName().toLowerCase(Locale.getDefault());
            String file2 = object2.getName().toLowerCase(Locale.getDefault());
            // Download directories are first
            if (!file1.contains("download") || !file2.contains("download")) {
                if (file1.contains("download") && !file2.contains("download")) {
                    i = -1;
                } else if (!file1.contains("download")
                        && file2.contains("download")) {
                    i = 1;
                } else {
                    i = 0;
                }
            }
            return i;
        }
    }
}
