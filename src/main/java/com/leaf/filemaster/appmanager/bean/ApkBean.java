/*
 * Describes one APK file on disk: its path and size, plus the label, package name and version read
 * from the archive. It also records how that version compares with an installed copy of the same
 * package. The File constructor fills path and size, then calls parse. refresh reruns parse on the
 * stored path, so it needs a bean built from a file. isGroup, iconUrl and isSelected are only
 * stored here for code that lists the beans.
 */
package com.leaf.filemaster.appmanager.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class ApkBean {
    public boolean isGroup = false;
    public String iconUrl;
    public boolean isSelected = false;

    /**
     * The status values compare the archive's versionCode with the installed one: archive 5
     * against installed 3 gives TYPE_APK_STATUS_UPPRVERSION, against installed 7 gives
     * TYPE_APK_STATUS_LOWERVERSION.
     */
    public static final int TYPE_APK_STATUS_UNINSTALL = 0;
    public static final int TYPE_APK_STATUS_INSTALL = 1;
    public static final int TYPE_APK_STATUS_UPPRVERSION = 2;
    public static final int TYPE_APK_STATUS_LOWERVERSION = 3;

    public int status = TYPE_APK_STATUS_UNINSTALL;//安装包是否已经安装完毕

    public String name;
    public String path;
    public String packageName;
    public String version;
    public int versionCode;

    public long size;

    public ApkBean() {
    }

    public ApkBean(Context context, File file) {
        // A null argument or a path that is not a regular file leaves every field at its default.
        if (context == null || file == null) return;
        if (file.isFile() == false) return;

        this.path = file.getAbsolutePath();
        this.size = file.length();

        parse(context, file);
    }

    public void refresh(Context context) {
        parse(context, new File(this.path));
    }

    private void parse(Context context, File file) {
        if (context == null) return;

        PackageManager pm = context.getPackageManager();
        // Reads the manifest of an archive that is not installed; a file the PackageManager cannot
        // parse returns null and leaves name, package and version unset.
        PackageInfo pInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_CONFIGURATIONS);

        if (pInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Pointing the application info at the archive lets loadLabel read the label from
                // the APK's own resources.
                pInfo.applicationInfo.sourceDir = path;
                pInfo.applicationInfo.publicSourceDir = path;
            }

            this.name = pInfo.applicationInfo.loadLabel(pm).toString();
            this.packageName = pInfo.packageName;
            this.version = pInfo.versionName;
            this.versionCode = pInfo.versionCode;

            try {
                // If the package is not installed, NameNotFoundException skips the comparison.
                PackageInfo installPackageInfo = pm.getPackageInfo(this.packageName, 0);
                if (installPackageInfo != null) {
                    if (this.versionCode == installPackageInfo.versionCode) {
                        status = TYPE_APK_STATUS_INSTALL;
                    } else if (this.versionCode > installPackageInfo.versionCode) {
                        status = TYPE_APK_STATUS_UPPRVERSION;
                    } else if (this.versionCode < installPackageInfo.versionCode) {
                        status = TYPE_APK_STATUS_LOWERVERSION;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                status = TYPE_APK_STATUS_UNINSTALL;
                e.printStackTrace();
            }

        }
    }

}
