/*
 * Process-wide helper that asks the activity manager to kill background processes by package name
 * and reports memory totals as readable strings. One instance is built on the first getInstance
 * call and holds the application context, which every method uses to reach system services. Total
 * memory comes from MemoryInfo.totalMem on JELLY_BEAN and later, and otherwise from the first line
 * of /proc/meminfo, scaled to the largest unit it exceeds.
 */
package com.leaf.filemaster.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kills background processes and reports memory sizes.
 */
public class CleanHelper {

    private Context mContext;

    /**
     * Lazily set by getInstance and never cleared, so it outlives any activity that asked for it.
     */
    private static CleanHelper cleanHelper;

    protected CleanHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Later calls ignore their context argument. The first caller's application context is held
     * for the life of the process.
     */
    public static CleanHelper getInstance(Context mContext) {
        if (cleanHelper == null) {
            cleanHelper = new CleanHelper(mContext.getApplicationContext());
        }
        return cleanHelper;
    }

    /**
     * close backgroup app
     *
     * @param packageNameArray packages to kill
     */
    public void startKillBgProcesses(ArrayList<String> packageNameArray) {
        // A null or empty list returns without looking up the activity manager; each package in
        // the list is passed to killBackgroundProcesses in turn.
        if (mContext == null || packageNameArray == null || packageNameArray.size() <= 0) {
            return;
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packageNameArray) {
            am.killBackgroundProcesses(packageName);
        }
    }

    /**
     * close single backgroup app
     *
     * @param packageName package to kill
     */
    public void startKillSingleProcess(String packageName) {
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    /**
     * judge if a package is system app
     */
    public boolean isSystemPackage(PackageInfo packageInfo) {
        // True when the FLAG_SYSTEM bit is set in the application flags, whatever the other flag
        // bits hold.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * get the total memory
     */
    public String getTotalMemory() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Formatter.formatFileSize(mContext, mi.availMem);
        // MemoryInfo.totalMem exists only from JELLY_BEAN, so older devices read /proc/meminfo
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return getTotalRAM();
        } else {
            return Formatter.formatFileSize(mContext, mi.totalMem);
        }
    }

    /**
     * get total ram
     */
    public String getTotalRAM() {

        // Returns an empty string when /proc/meminfo cannot be opened or read.
        RandomAccessFile reader = null;
        String load = null;
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read, which on Linux is the MemTotal line with its size in
            // kilobytes.
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Keeps the last run of digits on the line, so for "MemTotal:  2048000 kB" value
            // becomes "2048000".
            while (m.find()) {
                value = m.group(1);

            }
            reader.close();

            totRam = Double.parseDouble(value);

            // Divisors are powers of 1024 because the number is taken as kilobytes.
            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            // Picks the largest unit whose value is above 1: 2048000 kB gives mb 2000 and gb
            // 1.953125, tb is below 1, so the result is "1.95 GB".
            if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
            } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
            } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
            } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return lastValue;
    }

}
