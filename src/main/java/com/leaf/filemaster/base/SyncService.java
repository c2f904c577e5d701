/*
 * Rebuilds the apps table on a worker thread. onHandleIntent passes the application context to
 * initMyAppsDataBase, which calls AppsDBManager.cleanTable and then inserts one row per launcher
 * activity the package manager reports. Each row holds the label, package, APK path, version,
 * install status, a system flag, the update and first-install times, and the size from ApkUtil.
 * The method is static and synchronized on the class, so two callers cannot interleave their
 * clean-and-insert passes.
 */
package com.leaf.filemaster.base;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.leaf.filemaster.databases.myapps.AppsContentProvider;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.utility.ApkUtil;

import java.util.List;

public class SyncService extends IntentService {
    private final static String TAG = "SyncService";
    private Context mContext;

    public SyncService() {
        // This name labels the IntentService worker thread that runs onHandleIntent.
        super("SynchroService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The application context outlives this service, which stops once the intent has been
        // handled.
        mContext = getApplicationContext();
        initMyAppsDataBase(mContext);
    }

    public static synchronized void initMyAppsDataBase(Context context ){
        // Cleaning runs before any query or insert, so each pass writes into the table only the
        // rows from this scan.
        AppsDBManager.cleanTable(context);
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // There is one entry per launcher activity, not per package, so a package with two
        // launcher activities is inserted twice; no duplicate check follows.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for(int i=0;i<resolveInfoList.size();i++){
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //如果获得该包信息失败，我们需要把他给忽略
            if (packageInfo == null) {
                continue;
            }

            int systemApp;
            // A nonzero AND means the FLAG_SYSTEM bit is set. For example, a preinstalled app is
            // stored as TYPE_SYSTEM_APP and a user-installed one as TYPE_NON_SYSTEM_APP.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)>0){
                systemApp=AppsContentProvider.TYPE_SYSTEM_APP;
            }else {
                systemApp=AppsContentProvider.TYPE_NON_SYSTEM_APP;
            }
            // These keys must match the column names that AppsDBManager and AppsContentProvider
            // use, including the spelling of "fisttime".
            ContentValues values = new ContentValues();
            // loadLabel falls back to the package name when the app declares no label, so this
            // value is not null.
            values.put("name",packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
            values.put("package",packageInfo.packageName);
            values.put("path",packageInfo.applicationInfo.sourceDir);
            values.put("version",packageInfo.versionName);
            values.put("versioncode",packageInfo.versionCode);
            values.put("status",AppsContentProvider.TYPE_APP_INSTALLED);
            values.put("systemapp",systemApp);
            values.put("updatetime",packageInfo.lastUpdateTime);
            values.put("fisttime",packageInfo.firstInstallTime);
            values.put("apksize",ApkUtil.getpackageSize(context,packageInfo));
            AppsDBManager.insert(context, values);
            // The size is computed again here by a second ApkUtil call rather than read back from
            // the row.
            Log.d(TAG,"lastUpdateTime :"+packageInfo.lastUpdateTime
                    +"  size: "+ApkUtil.getpackageSize(context,packageInfo)
                    + " sourceDir:"+ packageInfo.applicationInfo.sourceDir);

        }

    }
}
