/*
 * Mirrors package install, replace and removal broadcasts into the app database. onReceive takes
 * the package name from the intent data, skips this app's own package, and posts a message to a
 * lazily created handler. The handler's callback reads PackageManager and writes through
 * AppsDBManager: an install inserts a full row, a replace updates it by package name, and a
 * removal only changes its status column. Wi-Fi and airplane-mode broadcasts are only logged.
 */
package com.leaf.filemaster.appmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.leaf.filemaster.databases.myapps.AppsContentProvider;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.utility.ApkUtil;

import java.lang.ref.WeakReference;

public class AppInstallReceiver extends BroadcastReceiver {

    private static final String TAG = "AppInstallReceiver";

    private final int ACTION_ADDED = 1;
    private final int ACTION_REPLACED = 2;
    private final int ACTION_REMOVED = 3;
    /**
     * Created on the first broadcast and reused, so it is bound to the looper of the thread that
     * first ran onReceive.
     */
    private MyHandler handler;
    /**
     * The last context passed to onReceive, read later by goInsertOrUpdateApp and goDeleteApp when
     * the message is handled.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction)) {
            return;
        }

        Log.d(TAG, "onReceive " + intentAction);

        this.context = context;
        if (handler == null) {
            handler = new MyHandler(this);
        }
        // One Message is built up front and filled only by the branch that matches; actions are
        // compared ignoring case.
        Message msg = new Message();
        // Add app
        if (Intent.ACTION_PACKAGE_ADDED.toLowerCase()
                .equals(intentAction.toLowerCase())) {
            // Data is a URI such as package:com.example.app, and everything after the first colon
            // is the name; with no colon, indexOf gives -1 and the whole string is kept.
            String packageName = intent.getDataString().substring(
                    intent.getDataString().indexOf(":") + 1);
            // Broadcasts about this app's own package are ignored, so it never records itself.
            if (!TextUtils.isEmpty(packageName)
                    && !packageName.equals(context.getPackageName())) {
                msg.what = ACTION_ADDED;
                msg.obj = packageName;
                handler.sendMessage(msg);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.toLowerCase()
                .equals(intentAction.toLowerCase())) {
            String packageName = intent.getDataString().substring(
                    intent.getDataString().indexOf(":") + 1);
            if (!TextUtils.isEmpty(packageName)
                    && !packageName.equals(context.getPackageName())) {
                msg.what = ACTION_REPLACED;
                msg.obj = packageName;
                handler.sendMessage(msg);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.toLowerCase()
                .equals(intentAction.toLowerCase())) {
            String packageName = intent.getDataString().substring(
                    intent.getDataString().indexOf(":") + 1);
            if (!TextUtils.isEmpty(packageName)
                    && !packageName.equals(context.getPackageName())) {
                msg.what = ACTION_REMOVED;
                msg.obj = packageName;
                handler.sendMessage(msg);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.toLowerCase().equals(
                intentAction.toLowerCase())) {
            Log.d(TAG, "WIFI_STATE_CHANGED_ACTION ");
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.toLowerCase()
                .equals(intentAction.toLowerCase())) {
            Log.d(TAG, "ACTION_AIRPLANE_MODE_CHANGED ");
        }
    }

    /**
     * Holds the receiver weakly so a queued message does not keep it alive; once it is collected,
     * the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<AppInstallReceiver> receiver;

        public MyHandler(AppInstallReceiver receiver) {
            this.receiver = new WeakReference<AppInstallReceiver>(receiver);
        }

        @Override
        public void handleMessage(Message msg) {
            if (receiver.get() != null)
                receiver.get().handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        // String.valueOf turns a null obj into the text "null" rather than throwing.
        String pkg = String.valueOf(msg.obj);
        switch (msg.what) {
        // Add app
        case ACTION_ADDED:
            Log.d(TAG, "handleMessage ADD pkg: " + pkg);
            goInsertOrUpdateApp(pkg, ACTION_ADDED);
            break;
        case ACTION_REPLACED:
            Log.d(TAG, "handleMessage Replace pkg: " + pkg);
            goInsertOrUpdateApp(pkg, ACTION_REPLACED);
            break;
        case ACTION_REMOVED:
            Log.d(TAG, "handleMessage DELETE pkg: " + pkg);
            goDeleteApp(pkg);
            break;
        default:
            break;
        }
    }

    /**
     * Reads the package's current info and builds a full row from it; if the package can no longer
     * be found when the message is handled, nothing is written. type picks the write: ACTION_ADDED
     * inserts, ACTION_REPLACED updates the row matching pkg, and any other value writes nothing.
     */
    private void goInsertOrUpdateApp(String pkg, int type) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        int appType;
        // FLAG_SYSTEM is one bit of flags, so any non-zero AND result marks a system app.
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            appType = AppsContentProvider.TYPE_SYSTEM_APP;
        } else {
            appType = AppsContentProvider.TYPE_NON_SYSTEM_APP;
        }

        ContentValues cv = new ContentValues();
        cv.put("name", pi.applicationInfo.loadLabel(context.getPackageManager())
                .toString());
        cv.put("package", pi.packageName);
        cv.put("version", pi.versionName);
        cv.put("versioncode", pi.versionCode);
        // Clears the uninstalled mark that goDeleteApp sets.
        cv.put("status", AppsContentProvider.TYPE_APP_INSTALLED);
        cv.put("systemapp", appType);
        cv.put("updatetime", pi.lastUpdateTime);
        cv.put("fisttime", pi.firstInstallTime);
        cv.put("apksize", ApkUtil.getpackageSize(context, pi));
        if (ACTION_ADDED == type) {
            AppsDBManager.insert(context, cv);
        } else if (type == ACTION_REPLACED) {
            AppsDBManager.updateAppInfo(context, cv, pkg);
        }
    }

    /**
     * The row and its details are kept and only status is set to uninstalled; a later install or
     * replace sets it back.
     */
    private void goDeleteApp(String pkg) {
        ContentValues cv = new ContentValues();
        cv.put("status", AppsContentProvider.TYPE_APP_UNINSTALLED);
        AppsDBManager.updateAppInfo(context, cv, pkg);
    }
}
