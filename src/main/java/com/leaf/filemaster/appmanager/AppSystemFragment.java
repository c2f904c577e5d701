/*
 * Lists the system apps from the app database in a cursor-backed list, with a header showing how
 * many there are and their combined APK size. Tapping a row opens the platform's app details
 * screen for that package. onActivityCreated fetches the cursor, hands it to AppsAdapter and also
 * posts it to MHandler. MHandler calls back into handleMessage, which sums the apksize column and
 * fills the header. The list and the header read the same cursor, which onDestroyView releases.
 */
package com.leaf.filemaster.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.utility.CommonUtil;

import java.lang.ref.WeakReference;

public class AppSystemFragment extends Fragment {
    private TextView occupiedView;
    private TextView itemView;
    private ListView mListView;
    /**
     * Obtained from the shared instance once and kept across view recreation; this class only
     * assigns it.
     */
    protected AppManagerHelper mAppManagerHelper;
    private AppsAdapter mAdapter;
    private static final String TAG = AppSystemFragment.class.getSimpleName();

    /**
     * Message code for the header refresh; handleMessage ignores every other code.
     */
    private static final int MESSAGE_REFRESH_APPS = 1;
    /**
     * Bound to the looper of the thread that constructs the fragment; it reaches the fragment only
     * through a weak reference.
     */
    private Handler mHandler = new MHandler(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manager_apps, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A second pass through onActivityCreated, such as after the view is rebuilt, reuses the
        // helper already held.
        if (mAppManagerHelper == null) {
            mAppManagerHelper = AppManagerHelper.getInstance(getActivity());
        }
        initData();
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.listview);
        occupiedView = (TextView) root.findViewById(R.id.head_occupied);
        itemView = (TextView) root.findViewById(R.id.head_item);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on any row past the first are ignored while the fragment is not attached.
                if (position > 0 && !isAdded()) {

                    return;
                }

                // CursorAdapter.getItem moves the shared cursor to the clicked row, so the
                // getString below reads that row's package; the count check keeps out positions
                // the cursor does not have.
                if (mAdapter != null && mAdapter.getCount() > position) {
                    Cursor c = (Cursor) mAdapter.getItem(position);
                    if (c != null && c.getCount() > 0) {
                        String pkg = c.getString(c.getColumnIndexOrThrow("package"));

                        goAppInfo(pkg);
                    }
                }
            }
        });
    }
    private static final String SCHEME = "package";

    /**
     * Opens the system settings page for one package, addressed as a package URI such as
     * package:com.example.app.
     */
    private void goAppInfo(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts(SCHEME, packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void initData() {
        // A null cursor leaves the list without an adapter and the header text unchanged.
        Cursor cursor = AppsDBManager.getSystemApps(getActivity());
        if (cursor != null) {
            mAdapter = new AppsAdapter(getActivity(), cursor);
            mListView.setAdapter(mAdapter);

            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MESSAGE_REFRESH_APPS;
                // The message carries the same cursor the adapter shows, so the header sum walks
                // exactly the rows the list displays.
                msg.obj = cursor;
                // Sending defers the size sum until the looper reaches the message, after this
                // lifecycle call has returned.
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Both labels come from formatted string resources; the byte total is turned into readable
     * text by CommonUtil.formatSize.
     */
    private void updateHeadView(int appNum, long totalSize) {
        occupiedView.setText(getString(R.string.occupied_colon, CommonUtil.formatSize(getActivity(), totalSize)));
        itemView.setText(getString(R.string.itme_colon, String.valueOf(appNum)));
    }

    public void handleMessage(Message msg) {
        // The message can arrive after the fragment is detached, when getString would throw, so it
        // is dropped then.
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_REFRESH_APPS:
                Cursor cursor = (Cursor) msg.obj;

                // An empty cursor leaves the header as the layout set it; moveToFirst is needed
                // because the adapter may have left the cursor on any row.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long totalSize = 0;

                    // Rows with apksize 1000 and 2500, for example, give totalSize 3500 and an
                    // item count of 2.
                    do {
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("apksize"));
                        totalSize += size;
                    } while (cursor.moveToNext());

                    updateHeadView(cursor.getCount(), totalSize);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor goes with the list; onActivityCreated opens a new one.
        if (mAdapter != null) {
            // changeCursor also closes the cursor it replaces.
            mAdapter.changeCursor(null);
        }
    }

    /**
     * Forwards messages only while the fragment is still reachable, so a queued message does not
     * keep a destroyed fragment in memory.
     */
    private static class MHandler extends Handler {
        private WeakReference<AppSystemFragment> fragment;

        public MHandler(AppSystemFragment fragment) {
            this.fragment = new WeakReference<AppSystemFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }

        }
    }

    /**
     * Binds rows of the system-app cursor; autoRequery true makes the adapter requery when the
     * cursor reports a content change.
     */
    private class AppsAdapter extends CursorAdapter {
        private PackageManager pm;
        private Context context;

        public AppsAdapter(Context context, Cursor c) {
            super(context, c, true);
            this.context = context;
            pm = context.getPackageManager();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Uses the fragment's inflater; the holder caches the three child views so bindView
            // needs no lookups.
            View view = getLayoutInflater(null).inflate(R.layout.fragment_systemapp_item, null);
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

            String appPackage = cursor.getString(cursor.getColumnIndexOrThrow("package"));
            String appName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow("apksize"));

            holder.title.setText(appName);
            holder.size.setText(CommonUtil.formatSize(context, size));
            // Rows with an empty package skip the icon update; a package the PackageManager cannot
            // find gets the generic APK icon instead.
            if (!TextUtils.isEmpty(appPackage)) {
                try {
                    Drawable icon = pm.getApplicationIcon(appPackage);
                    holder.icon.setImageDrawable(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    holder.icon.setImageResource(R.drawable.thumb_home_apk_icon);
                    e.printStackTrace();
                }
            }

        }
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView size;
    }

}
