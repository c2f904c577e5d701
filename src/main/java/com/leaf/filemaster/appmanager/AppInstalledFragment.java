/*
 * Lists installed non-system apps from the app database under a header showing their count and
 * total size, and lets the user open an app's details and start its uninstall. onCreateView builds
 * the views and registers a content observer; onActivityCreated then opens the list cursor, which
 * the adapter owns and which also feeds the first header update. When the apps table changes, the
 * observer queries a second cursor and posts it, and handleMessage sums its sizes into the header
 * and closes it. Tapping a row opens DeleteAppDialog, whose uninstall button hands the package to
 * AppManagerHelper on a background thread. onDestroyView releases the list cursor and onDestroy
 * unregisters the observer.
 */
package com.leaf.filemaster.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.databases.myapps.AppsContentProvider;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.widget.dialog.AbstractCustomDialog;
import com.leaf.filemaster.widget.material.MaterialRippleButton;

import java.lang.ref.WeakReference;

public class AppInstalledFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AppInstalledFragment";
    private static final boolean DEUBG = false;

    /**
     * Created once in initView and kept, so the same instance is registered there and unregistered
     * in onDestroy.
     */
    private AppContentObserver appObserver;

    private static final int MESSAGE_REFRESH_HEADER = 1;
    private static final int MESSAGE_REFRESH_APPS = 2;

    private ListView mListView;
    private AppsAdapter mAdapter;
    private View headerView;
    private TextView occupiedView;
    private TextView itemView;

    /**
     * Bound to the looper of the thread that builds the fragment; it is also the observer's
     * handler, so onChange runs on that looper too.
     */
    private Handler mHandler = new MHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manager_apps, container, false);
        initView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // AppManagerHelper keeps the first context it is ever given, so this activity is ignored
        // if an instance already exists.
        if (mAppManagerHelper == null) {
            mAppManagerHelper = AppManagerHelper.getInstance(getActivity());
        }
        initData();
    }

    protected AppManagerHelper mAppManagerHelper;

    /**
     * Both the header's button and a tap anywhere else on the header open the system-app screen.
     */
    private View getHeaderView() {
        LayoutInflater mInflater = getLayoutInflater(null);
        View headView = mInflater.inflate(R.layout.fragment_manager_apps_header, null);

        MaterialRippleButton viewBnt = (MaterialRippleButton) headView.findViewById(R.id.app_view);
        viewBnt.setOnClickListener(this);

        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goSystemAppActivity();
            }
        });

        return headView;
    }

    private void goSystemAppActivity() {
        Intent i = new Intent();
        i.setClass(getActivity(), AppSystemActivity.class);
        getActivity().startActivity(i);
        // Must follow startActivity to apply the slide animations to that transition.
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.listview);

        occupiedView = (TextView) root.findViewById(R.id.head_occupied);
        itemView = (TextView) root.findViewById(R.id.head_item);
        headerView = getHeaderView();
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position > 0 && !isAdded()) {
                    return;
                }

                // ListView positions count the header, so adapter item n sits at position n+1:
                // with 3 apps, positions 1 to 3 map to items 0 to 2, and position 4 is rejected
                // here.
                if (mAdapter == null || mAdapter.getCount() < position) {
                    return;
                }

                // Position 0 is the header view
                Cursor c = (Cursor) mAdapter.getItem(position - 1);
                // getItem returns the adapter's own cursor moved to that row, not a copy, so the
                // dialog reads whichever row the cursor is at when getCustomView runs.
                if (c != null && c.getCount() > 0) {
                    showFileDetailDialog(getActivity(), c);
                }
            }
        });

        if (appObserver == null) {
            appObserver = new AppContentObserver(mHandler);
        }

        // notifyForDescendants is false, so only changes reported on exactly this URI trigger
        // onChange.
        getActivity().getContentResolver().registerContentObserver(
                AppsContentProvider.getURI(getActivity(), AppsContentProvider.TYPE_MYAPPS_APPS),
                false, appObserver);
    }

    private void updateHeadView(int appNum, long totalSize) {
        occupiedView
                .setText(getString(R.string.occupied_colon,
                        CommonUtil.formatSize(getActivity(), totalSize)));
        itemView.setText(getString(R.string.itme_colon, String.valueOf(appNum)));
    }

    /**
     * The same cursor backs the list and the first header refresh; the header case walks it but
     * leaves it open because the adapter still uses it. With no cursor, neither the list nor the
     * header is filled.
     */
    private void initData() {
        Cursor cursor = AppsDBManager.getNonSystemApps(getActivity());
        if (cursor != null) {
            mAdapter = new AppsAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);

            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MESSAGE_REFRESH_HEADER;
                msg.obj = cursor;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Called from the dialog's background thread; the helper starts the system uninstall screen
     * and returns without waiting for the user's choice.
     */
    public void doUninstall(String packageName) {
        mAppManagerHelper.uninstallByApi(packageName);
    }

    @Override
    public void onClick(View v) {
        if (!isAdded())
            return;

        switch (v.getId()) {
        case R.id.app_view: {
                goSystemAppActivity();
            }
            break;
        default:
            break;
        }
    }

    public void showFileDetailDialog(Context context, Cursor cursor) {
        DeleteAppDialog deleteAppDialog = new DeleteAppDialog(context, cursor);
        deleteAppDialog.show();
    }

    /**
     * Inner rather than static, so its uninstall button can call the fragment's doUninstall.
     */
    public class DeleteAppDialog extends AbstractCustomDialog {
        private Context context;
        private Cursor cursor;

        public DeleteAppDialog(Context context, Cursor cursor) {
            super(context);
            this.context = context;
            this.cursor = cursor;
        }

        /**
         * Builds the dialog body from the cursor's current row: name, version, size, first install
         * time and package. The icon is loaded live from PackageManager, so it stays at the layout
         * default when the package is no longer installed.
         */
        @Override
        protected View getCustomView() {
            LayoutInflater mInflater = LayoutInflater.from(context);
            final ViewGroup layout = (ViewGroup) mInflater.inflate(
                    R.layout.dialog_appmanager, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            ImageView iconView = (ImageView) layout.findViewById(R.id.dialog_appicon);
            TextView titleView = (TextView) layout.findViewById(R.id.dialog_appname);
            TextView versionView = (TextView) layout.findViewById(R.id.dialog_version);
            TextView sizeView = (TextView) layout.findViewById(R.id.dialog_size);
            TextView dateView = (TextView) layout.findViewById(R.id.dialog_installdate);
            TextView apkView = (TextView) layout.findViewById(R.id.dialog_package);
            TextView uninstallView = (TextView) layout.findViewById(R.id.dialog_uninstall);
            TextView cancelView = (TextView) layout.findViewById(R.id.dialog_cancel);

            String title = cursor.getString(cursor
                    .getColumnIndex("name"));

            String version = cursor.getString(cursor
                    .getColumnIndex("version"));
            long size = cursor.getLong(cursor
                    .getColumnIndex("apksize"));
            long installTime = cursor.getLong(cursor
                    .getColumnIndex("fisttime"));
            final String appPackage = cursor.getString(cursor
                    .getColumnIndex("package"));

            titleView.setText(title);
            versionView.setText(context.getString(R.string.version_colon, version));
            sizeView.setText(context.getString(R.string.size_colon,
                    CommonUtil.formatSize(context, size)));
            dateView.setText(context.getString(R.string.date_colon, CommonUtil.formatDate(installTime)));
            apkView.setText(context.getString(R.string.apk_colon, appPackage));

            if (!TextUtils.isEmpty(appPackage)) {
                Drawable appIcon;
                try {
                    appIcon = context.getPackageManager().getApplicationIcon(
                            appPackage);
                    iconView.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The uninstall request runs on a new thread and the dialog is dismissed at once,
            // without waiting for it.
            uninstallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            doUninstall(appPackage);
                        }
                    }).start();

                    DeleteAppDialog.this.dismiss();
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteAppDialog.this.dismiss();
                }
            });
            // A click listener makes the body clickable, so taps on it are consumed here and do
            // nothing.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return layout;
        }
    }

    /**
     * The third constructor argument turns on auto-requery, so the list refreshes its own cursor
     * when the data changes; the header is refreshed separately through the observer.
     */
    private class AppsAdapter extends CursorAdapter {
        private Context context;
        private PackageManager pm;

        public AppsAdapter(Context context, Cursor c) {
            super(context, c, true);
            this.context = context;
            pm = context.getPackageManager();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = getLayoutInflater(null).inflate(
                    R.layout.fragment_manager_applist_item, null);
            // The holder caches the row's views in the tag so bindView skips findViewById.
            ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.app_icon);
            holder.title = (TextView) view.findViewById(R.id.app_title);
            holder.size = (TextView) view.findViewById(R.id.app_size);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks one of
            // these columns.
            String appPackage = cursor.getString(cursor
                    .getColumnIndexOrThrow("package"));
            String appName = cursor.getString(cursor
                    .getColumnIndexOrThrow("name"));
            long size = cursor.getLong(cursor
                    .getColumnIndexOrThrow("apksize"));

            holder.title.setText(appName);
            holder.size.setText(CommonUtil.formatSize(context, size));

            if (!TextUtils.isEmpty(appPackage)) {
                Drawable appIcon;
                try {
                    appIcon = pm.getApplicationIcon(appPackage);
                    holder.icon.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package still in the database but no longer installed falls back to the
                    // generic APK icon.
                    holder.icon.setImageResource(R.drawable.thumb_home_apk_icon); 
                    e.printStackTrace();
                }
            }
        }
    }

    static class ViewHolder {
        public TextView title;
        public TextView size;
        public ImageView icon;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    static private class MHandler extends Handler {
        private WeakReference<AppInstalledFragment> fragment;

        public MHandler(AppInstalledFragment fragment) {
            this.fragment = new WeakReference<AppInstalledFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null)
                fragment.get().handleMessage(msg);
        }
    }

    /**
     * Ignored while the fragment is not attached. Both cases sum apksize over every row and show
     * the row count and the sum: sizes 1000 and 2500 give count 2 and total 3500. A null or empty
     * cursor leaves the header as it was.
     */
    public void handleMessage(Message msg) {
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
        case MESSAGE_REFRESH_HEADER: {
                Cursor cursor = (Cursor) msg.obj;
                if (cursor != null && cursor.getCount() > 0) {
                    // The cursor may sit at any row, so it is rewound before the do-while reads
                    // the first one.
                    cursor.moveToFirst();
                    long totalSize = 0;
                    do {
                        long size = cursor.getLong(cursor
                                .getColumnIndexOrThrow("apksize"));
                        totalSize = totalSize + size;
                    } while (cursor.moveToNext());
                    updateHeadView(cursor.getCount(), totalSize);
                }
            }
            break;
        case MESSAGE_REFRESH_APPS: {
                Cursor cursor = (Cursor) msg.obj;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long totalSize = 0;
                    do {
                        long size = cursor.getLong(cursor
                                .getColumnIndexOrThrow("apksize"));
                        totalSize = totalSize + size;
                    } while (cursor.moveToNext());
                    updateHeadView(cursor.getCount(), totalSize);
                }
                // This cursor only feeds the header, so it is closed here.
                if (cursor != null) {
                    cursor.close();
                }
            }
            break;
        default:
            break;
        }
    }

    private class AppContentObserver extends ContentObserver {

        public AppContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on mHandler's looper. It queries a fresh cursor of non-system apps and posts it as
         * MESSAGE_REFRESH_APPS, where it is read and then closed.
         */
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            if (!isAdded())
                return;

            Cursor cursor = AppsDBManager.getNonSystemApps(getActivity());

            if (cursor != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MESSAGE_REFRESH_APPS;
                msg.obj = cursor;
                mHandler.sendMessage(msg);
            }
            mHandler.sendEmptyMessageAtTime(MESSAGE_REFRESH_APPS, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor goes with the list; onActivityCreated opens a new one.
        if (mAdapter != null) {
            // changeCursor closes the cursor it replaces.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without an activity there is no content resolver to unregister from.
        if (getActivity() == null) {
            return;
        }

        if (appObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(appObserver);
        }
    }
}
