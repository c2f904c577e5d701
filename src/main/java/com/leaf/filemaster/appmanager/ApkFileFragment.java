/*
 * Lists the APK files found on device storage in two sections, installed and not installed, under
 * a pinned header that follows the scroll position, and lets the user tick entries to install or
 * delete. SearchApksTask reads media store rows on a worker thread and fills installApkList and
 * uninstallApkList. It then posts MESSAGE_SCAN_DONE to MHandler, and handleMessage builds
 * totalApkList from header beans and entries for ApksAdapter on the handler's thread. Selection is
 * kept both in each bean's isSelected and in mSelectedItems. Installing sets isRefresh, so the
 * next onResume re-checks install status through RefreshTask and rescans. Deleting goes through
 * DeleteAppDialog, which removes files and then rescans.
 */
package com.leaf.filemaster.appmanager;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.appmanager.bean.ApkBean;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.widget.dialog.AbstractCustomDialog;
import com.leaf.filemaster.widget.material.MaterialRippleButton;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

public class ApkFileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ApkFileFragment";

    /**
     * Message codes for mHandler: MESSAGE_SCANNING carries one bean found by the directory walk,
     * MESSAGE_SCAN_DONE triggers building the sectioned list, and MESSAGE_REFRESH carries a bean
     * whose install status changed.
     */
    private static final int MESSAGE_SCANNING = 0x0;
    private static final int MESSAGE_SCAN_DONE = 0x1;
    private static final int MESSAGE_REFRESH = 0x2;

    /**
     * Beans the user has ticked, read by the install and delete actions; a copy-on-write set lets
     * those for-each loops run over a snapshot while entries are added or removed.
     */
    private final CopyOnWriteArraySet<ApkBean> mSelectedItems = new CopyOnWriteArraySet<ApkBean>();
    /**
     * Beans passed to the installer; RefreshTask re-reads their status on the next resume and then
     * empties this list.
     */
    private List<ApkBean> toInstallList = new ArrayList<ApkBean>();

    private ListView mListView;
    private ApksAdapter mAdapter;

    private ImageView batchCBView;
    private MaterialRippleButton installAllBnt;
    private MaterialRippleButton deleteAllBnt;

    private FrameLayout containerLayout;
    private TextView containerView;

    /**
     * installApkList and uninstallApkList collect beans during a scan; totalApkList is what the
     * adapter shows, one header bean followed by its entries for each non-empty group. searchApk
     * replaces all three.
     */
    private List<ApkBean> installApkList = null;
    private List<ApkBean> uninstallApkList = null;

    private List<ApkBean> totalApkList = null;
    protected AppManagerHelper mAppManagerHelper;
    private RefreshTask refreshTask;
    private SearchApksTask searchApksTask;

    /**
     * Set when installs are launched, so that the first onResume afterwards re-checks statuses and
     * rescans.
     */
    private boolean isRefresh = false;

    /**
     * Directory names that scanApks will not descend into, matched by exact name at any depth;
     * only the keys are read.
     */
    private HashMap<String, String> dirFilter = new HashMap<String, String>();

    private static final String[] SEARCH_COLUMNS = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MEDIA_TYPE};


    /**
     * Every worker thread posts its results here, so list changes happen in handleMessage rather
     * than on the worker.
     */
    private Handler mHandler = new MHandler(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_manager_apks, container, false);

        initView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helper is fetched once; scanApks needs it to sort directory contents before walking
        // them.
        if (mAppManagerHelper == null) {
            mAppManagerHelper = AppManagerHelper.getInstance(getActivity());
        }

        // initData needs mListView, which initView assigned in onCreateView.
        initData();

    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.listview);
        containerLayout = (FrameLayout) root.findViewById(R.id.list_section_layout);
        containerView = (TextView) containerLayout.findViewById(R.id.list_section);

        batchCBView = (ImageView) root.findViewById(R.id.batch_check);
        batchCBView.setOnClickListener(this);

        installAllBnt = (MaterialRippleButton) root.findViewById(R.id.install_all);
        installAllBnt.setOnClickListener(this);
        deleteAllBnt = (MaterialRippleButton) root.findViewById(R.id.delete_all);
        deleteAllBnt.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no section to pin.
                if (totalItemCount != 0) {
                    // The pinned header shows the nearest group bean at or above the top visible
                    // row.
                    ApkBean currentSectionItem = getCurrentSectionItem(firstVisibleItem);
                    if (currentSectionItem != null) {
                        containerView.setText(currentSectionItem.name);

                        // The returned position is an offset from the first visible row, which is
                        // the same index space getChildAt uses for visible children.
                        int nextSectionPosition = getNextSectionPosition(firstVisibleItem, visibleItemCount);
                        if (nextSectionPosition >= 0) {
                            View nextSectionView = mListView.getChildAt(nextSectionPosition);
                            if (nextSectionView != null) {
                                int containLayoutHeight = containerLayout.getHeight();
                                int nextSectionTop = nextSectionView.getTop();

                                // Push the pinned header up as the next section header reaches it
                                if (nextSectionTop < containLayoutHeight) {
                                    // Example: header 48 px tall, next section top at 30 px gives
                                    // a translation of -18, so the pinned header slides up as the
                                    // next one pushes into it.
                                    ViewHelper.setTranslationY(containerLayout, nextSectionTop - containLayoutHeight);
                                } else {
                                    ViewHelper.setTranslationY(containerLayout, 0);
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first so only the first resume after an install pass refreshes;
        // RefreshTask and the new scan then run concurrently.
        if (isRefresh) {
            isRefresh = false;
            refreshTask = new RefreshTask();
            refreshTask.start();
            searchApk();
        }
    }

    /**
     * Walks backwards from the top visible row to the first group bean. Example: rows [H1, a, b,
     * H2, c] with firstVisibleItem 2 return H1. If no header is found, the bean at position 0 is
     * returned, and a negative position returns null.
     */
    private ApkBean getCurrentSectionItem(int firstVisibleItem) {
        ApkBean item = null;
        if (firstVisibleItem >= 0) {
            for (int i = firstVisibleItem; i >= 0; i--) {
                item = (ApkBean) mAdapter.getItem(i);
                if (item != null && item.isGroup) {
                    return item;
                }
            }
        }

        return item;
    }

    /**
     * Scans the visible rows after the first one and returns the offset of the first group bean.
     * Example: firstVisibleItem 1, visibleItemCount 4, header at row 3 returns 2. With no header
     * it returns the last visible offset, and with zero visible rows it returns -1, which the
     * caller skips.
     */
    private int getNextSectionPosition(int firstVisibleItem, int visibleItemCount) {

        int position = visibleItemCount - 1;
        if (firstVisibleItem >= 0) {
            for (int i = 1; i < visibleItemCount; i++) {
                ApkBean item = (ApkBean) mAdapter.getItem(firstVisibleItem + i);
                if (item != null && item.isGroup) {
                    position = i;
                    return position;
                }
            }
        }

        return position;
    }

    private void initData() {
        mAdapter = new ApksAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        searchApk();

    }

    private void searchApk() {
        // Fresh lists keep a new scan from appending to old results; the adapter still holds the
        // previous totalApkList until MESSAGE_SCAN_DONE calls setData.
        installApkList = new ArrayList<ApkBean>();
        uninstallApkList = new ArrayList<ApkBean>();
        totalApkList = new ArrayList<ApkBean>();

        // Selections are dropped with the old beans, so the batch box is unticked too.
        mSelectedItems.clear();
        if (batchCBView != null) {
            batchCBView.setSelected(false);
        }

        searchApksTask = new SearchApksTask();
        searchApksTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_cbcheck:
                // getView tags each row checkbox with its bean, so the click knows which entry to
                // toggle.
                ApkBean apkBean = (ApkBean) v.getTag();
                handleCBClick(apkBean);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.batch_check:
                // The batch box flips first, and its new state is then applied to every entry.
                batchCBView.setSelected(!batchCBView.isSelected());
                handleAllCBClick(batchCBView.isSelected());
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.install_all:
                installAllApk();
                break;
            case R.id.delete_all:
                deleteAll();
                break;
        }

    }

    private void deleteAll() {
        if (mSelectedItems != null) {
            int num = mSelectedItems.size();
            // The confirmation dialog opens only when at least one entry is ticked.
            if (num != 0) {
                showDeleteDialog(getActivity());
            }
        }
    }

    private void installAllApk() {
        synchronized (mSelectedItems) {
            // isRefresh is set even when nothing is selected; each bean with a non-empty name is
            // remembered in toInstallList so RefreshTask can check it later.
            isRefresh = true;
            for (ApkBean apk : mSelectedItems) {
                if (apk == null || apk.name == null || apk.name.length() <= 0) {
                    continue;
                }
                toInstallList.add(apk);
                AppManagerHelper.getInstance(getActivity()).installApk(new File(apk.path));
            }
        }
    }

    private void handleCBClick(ApkBean item) {
        if (item == null) {
            return;
        }

        // The bean is matched by equals. The same pass works out whether every bean in
        // totalApkList, headers included, is now selected, and the batch box shows that.
        boolean groupSelected = true;
        Iterator<ApkBean> iter = totalApkList.iterator();
        while (iter.hasNext()) {
            ApkBean curInfo = iter.next();
            if (curInfo.equals(item)) {
                curInfo.isSelected = !curInfo.isSelected;
                if (curInfo.isSelected) {
                    mSelectedItems.add(curInfo);
                } else {
                    mSelectedItems.remove(curInfo);
                }
            }

            if (!curInfo.isSelected) {
                groupSelected = false;
            }
        }

        if (batchCBView != null) {
            batchCBView.setSelected(groupSelected);
        }

    }

    private void refreshBatchStatus() {
        // The batch box is ticked only when every bean, headers included, has isSelected set; an
        // empty list leaves it ticked.
        boolean groupSelected = true;
        Iterator<ApkBean> iter = totalApkList.iterator();
        while (iter.hasNext()) {
            ApkBean curInfo = iter.next();
            if (!curInfo.isSelected) {
                groupSelected = false;
            }
        }

        if (batchCBView != null) {
            batchCBView.setSelected(groupSelected);
        }
    }

    /**
     * Applies one state to every entry in totalApkList, section header beans included, and mirrors
     * it in mSelectedItems for the APK entries; headers name no file to install or delete.
     */
    private void handleAllCBClick(boolean selected) {

        Iterator<ApkBean> iter = totalApkList.iterator();
        while (iter.hasNext()) {
            ApkBean curInfo = iter.next();

            curInfo.isSelected = selected;
            // Headers get the flag so the batch check in refreshBatchStatus can pass, but they
            // never enter mSelectedItems.
            if (curInfo.isSelected && !curInfo.isGroup) {
                mSelectedItems.add(curInfo);
            } else {
                mSelectedItems.remove(curInfo);
            }
        }

    }

    /**
     * Only the keys are used, as exact directory names to skip.
     */
    private void addFilter() {
        dirFilter.put("Android", "");
        dirFilter.put("DCIM", "");
        dirFilter.put("Movies", "");
        dirFilter.put("Music", "");
        dirFilter.put("Pictures", "");
        dirFilter.put("Ringtones", "");
    }

    /**
     * Recursive depth-first walk. Each directory's entries are sorted by the helper, filtered
     * directories are skipped, and each file whose name ends in ".apk" in any case and yields a
     * named bean is posted as MESSAGE_SCANNING. It requires mAppManagerHelper to be set.
     */
    public void scanApks(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        // listFiles returns null when the path is not a readable directory, which ends this branch
        // quietly.
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        mAppManagerHelper.sortFileDir(files);

        for (File f : files) {
            if (f == null) {
                continue;
            }

            if (f.isDirectory()) {
                String fileName = f.getName();
                if (dirFilter.containsKey(fileName)) {
                    continue;
                }

                scanApks(f);
            } else if (f.getName().toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                ApkBean apk = new ApkBean(getActivity(), f);
                if (apk == null || apk.name == null || apk.name.length() <= 0) {
                    continue;
                }

                Message msg = new Message();
                msg.what = MESSAGE_SCANNING;
                msg.obj = apk;
                mHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Walks all of external storage when the card is available; MESSAGE_SCAN_DONE is sent either
     * way, so the list is still built with no storage.
     */
    private class ScanApksTask extends Thread {

        @Override
        public void run() {
            File externalStorageDirectory = null;
            if (CommonUtil.isSDCardAvailable()) {
                externalStorageDirectory = Environment.getExternalStorageDirectory();
            }
            if (externalStorageDirectory != null) {
                addFilter();
                scanApks(externalStorageDirectory);
            }

            mHandler.sendEmptyMessage(MESSAGE_SCAN_DONE);
        }
    }


    /**
     * Reads the media store rows for ".apk" and sorts each bean straight into the lists on this
     * worker thread. Installed and newer files go to installApkList, uninstalled and older ones to
     * uninstallApkList, and any other status is dropped. MESSAGE_SCAN_DONE is sent only if the
     * fragment was added when the thread began.
     */
    private class SearchApksTask extends Thread {

        @Override
        public void run() {
            if (isAdded()) {

                Cursor cursor = FileUtil.initCursor(getActivity(), ".apk");

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // The DATA column holds the file path that ApkBean reads the package from.
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                        File file = new File(filePath);

                        ApkBean apk = new ApkBean(getActivity(), file);
                        // In a do-while, continue jumps to the loop condition, so moveToNext still
                        // advances past a skipped row.
                        if (apk == null || apk.name == null || apk.name.length() <= 0) {
                            continue;
                        }

                        if (apk.status == ApkBean.TYPE_APK_STATUS_INSTALL
                                || apk.status == ApkBean.TYPE_APK_STATUS_UPPRVERSION) {
                            installApkList.add(apk);
                        } else if (apk.status == ApkBean.TYPE_APK_STATUS_UNINSTALL
                                || apk.status == ApkBean.TYPE_APK_STATUS_LOWERVERSION) {
                            uninstallApkList.add(apk);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                // handleMessage checks isAdded again, since the fragment may have been detached
                // while the cursor was read.
                mHandler.sendEmptyMessage(MESSAGE_SCAN_DONE);
            }
        }
    }

    /**
     * Re-reads the status of every bean sent to the installer. A bean whose status changed is
     * posted as MESSAGE_REFRESH, which removes it from the shown list and the selection.
     */
    private class RefreshTask extends Thread {
        public void run() {
            if (toInstallList != null) {
                synchronized (toInstallList) {
                    Iterator<ApkBean> it = toInstallList.iterator();
                    while (it.hasNext()) {
                        ApkBean apk = it.next();
                        int pre_status = apk.status;
                        apk.refresh(getActivity());
                        if (pre_status != apk.status) {
                            Message msg = new Message();
                            msg.what = MESSAGE_REFRESH;
                            msg.obj = apk;
                            mHandler.sendMessage(msg);
                        }
                    }

                    // Emptied so a later resume does not check the same beans again.
                    toInstallList.clear();
                }
            }
        }
    }

    private void loadImg(String url, ImageView imgView) {
        // Image requests are dropped once the fragment is detached.
        if (!isAdded()) {
            return;
        }

        ImageLoader.getInstance().displayImage(url, imgView);
    }

    /**
     * Called by MHandler for each queued message. The isAdded guard matters because getString and
     * the views need an attached fragment.
     */
    public void handleMessage(Message msg) {

        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            case MESSAGE_SCANNING:
                // Sorted by status exactly as SearchApksTask does it; any other status is dropped.
                ApkBean apk = (ApkBean) msg.obj;
                if (apk.status == ApkBean.TYPE_APK_STATUS_INSTALL
                        || apk.status == ApkBean.TYPE_APK_STATUS_UPPRVERSION) {
                    installApkList.add(apk);
                } else if (apk.status == ApkBean.TYPE_APK_STATUS_UNINSTALL
                        || apk.status == ApkBean.TYPE_APK_STATUS_LOWERVERSION) {
                    uninstallApkList.add(apk);
                }
                break;
            case MESSAGE_SCAN_DONE:
                if (installApkList != null && installApkList.size() > 0) {
                    ApkBean installSectionBean = new ApkBean();
                    // The header shows the group size, for example "( 3 )" for three installed
                    // files; each header is a bare bean with isGroup set.
                    installSectionBean.name = getString(R.string.already_installed) + "( " + installApkList.size() + " )";
                    installSectionBean.isGroup = true;
                    totalApkList.add(installSectionBean);

                    totalApkList.addAll(installApkList);
                }

                if (uninstallApkList != null && uninstallApkList.size() > 0) {
                    ApkBean uninstallSectionBean = new ApkBean();
                    uninstallSectionBean.name = getString(R.string.not_installed) + " (" + String.valueOf(uninstallApkList.size()) + ")";
                    uninstallSectionBean.isGroup = true;
                    totalApkList.add(uninstallSectionBean);

                    totalApkList.addAll(uninstallApkList);
                }

                // The adapter holds this same list object, so later removals show after
                // notifyDataSetChanged.
                mAdapter.setData(totalApkList);
                refreshBatchStatus();
                break;
            case MESSAGE_REFRESH:
                // Removal relies on the bean being the same object that was placed in
                // totalApkList.
                ApkBean itemRemoved = (ApkBean) msg.obj;
                totalApkList.remove(itemRemoved);
                mSelectedItems.remove(itemRemoved);
                refreshBatchStatus();
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending messages are removed so queued scan results are not applied after the view is
        // gone.
        if (searchApksTask != null) {
            searchApksTask.interrupt();
        }

        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SCANNING);
            mHandler.removeMessages(MESSAGE_SCAN_DONE);
            mHandler.removeMessages(MESSAGE_REFRESH);
        }
    }

    static class ViewHolder {
        TextView name;
        TextView version;
        TextView size;
        TextView newVersion;
        ImageView icon;
        ImageView cb;
    }

    static class ViewSectionHolder {
        TextView section;
        ImageView image;
    }


    /**
     * Confirmation dialog whose text states how many entries are ticked; confirming deletes their
     * files.
     */
    public class DeleteAppDialog extends AbstractCustomDialog {

        private Context context;


        public DeleteAppDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected View getCustomView() {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_simple_app,
                    null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView deleteView = (TextView) layout.findViewById(R.id.dialog_delete);
            TextView cancelView = (TextView) layout.findViewById(R.id.dialog_cancel);
            TextView contentView = (TextView) layout.findViewById(R.id.confirm_content);
            contentView.setText(getString(R.string.tip_delete, mSelectedItems.size()));

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (mSelectedItems) {
                        // A bean leaves totalApkList only if its file was actually deleted;
                        // searchApk then rebuilds all the lists and clears the selection before
                        // the dialog closes.
                        for (ApkBean apk : mSelectedItems) {
                            if (apk == null || apk.name == null || apk.name.length() <= 0) {
                                continue;
                            }

                            File file = new File(apk.path);
                            if (file.delete()) {
                                totalApkList.remove(apk);
                            }
                        }
                        searchApk();
                        dismiss();
                    }
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return layout;
        }
    }

    public void showDeleteDialog(Context context) {
        DeleteAppDialog deleteAppDialog = new DeleteAppDialog(context);
        deleteAppDialog.show();
    }


    /**
     * Lists APK entries grouped under section headers.
     */
    private class ApksAdapter extends BaseAdapter {

        /**
         * Header rows and APK rows use different layouts. With a view type count of 2, ListView
         * recycles only views of the same type, so the tag cast in getView matches.
         */
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_SECTION = 1;

        private static final int TYPE_COUNT = 2;

        private Context mContext;

        private List<ApkBean> data;

        public ApksAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        public void setData(List<ApkBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing, which the scroll helpers rely
            // on near the bottom of the list.
            return data != null && data.size() > position ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Assumes data is set; ListView asks only while getCount is positive.
            ApkBean item = data.get(position);
            boolean isGroup = item.isGroup;

            return isGroup ? TYPE_SECTION : TYPE_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;//默认是1
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ViewSectionHolder sectionHolder = null;

            int type = getItemViewType(position);
            // New rows inflate the layout for their type and store a holder as the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                switch (type) {
                    case TYPE_SECTION:
                        sectionHolder = new ViewSectionHolder();
                        convertView = getLayoutInflater(null).inflate(R.layout.fragment_appmanager_applist_section, null);

                        sectionHolder.section = (TextView) convertView.findViewById(R.id.list_section);
                        convertView.setTag(sectionHolder);
                        break;
                    default:

                        holder = new ViewHolder();
                        convertView = getLayoutInflater(null).inflate(R.layout.fragment_manager_apklist_item, null);
                        holder.name = (TextView) convertView.findViewById(R.id.app_title);
                        holder.version = (TextView) convertView.findViewById(R.id.app_version);
                        holder.size = (TextView) convertView.findViewById(R.id.app_size);

                        holder.newVersion = (TextView) convertView.findViewById(R.id.app_new_version);

                        holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);

                        holder.cb = (ImageView) convertView.findViewById(R.id.app_cbcheck);
                        // Row checkbox clicks go to the fragment's onClick, which identifies the
                        // bean from the tag set below.
                        holder.cb.setOnClickListener(ApkFileFragment.this);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_SECTION:
                        sectionHolder = (ViewSectionHolder) convertView.getTag();
                        break;
                    default:
                        holder = (ViewHolder) convertView.getTag();
                        break;
                }

            }

            ApkBean item = data.get(position);

            String name = item.name;
            String version = item.version;
            String size = CommonUtil.formatSize(mContext, item.size);

            switch (type) {
                case TYPE_SECTION:
                    if (sectionHolder != null) {
                        sectionHolder.section.setText(name);
                    }
                    break;
                default:
                    if (holder != null) {
                        // The "new version" label appears only for files newer than the installed
                        // package.
                        holder.newVersion.setVisibility(
                                item.status == ApkBean.TYPE_APK_STATUS_UPPRVERSION ? View.VISIBLE : View.GONE);

                        holder.cb.setTag(item);
                        holder.cb.setSelected(item.isSelected);

                        holder.name.setText(name);
                        holder.version.setText(getString(R.string.version_colon, version));
                        holder.size.setText(size);

                        loadImg("apk://" + item.path, holder.icon);
                    }
                    break;
            }

            return convertView;
        }
    }

    /**
     * Static, and holding the fragment weakly, so queued messages do not keep it alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class MHandler extends Handler {

        private WeakReference<ApkFileFragment> fragment;

        public MHandler(ApkFileFragment fragment) {
            this.fragment = new WeakReference<ApkFileFragment>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }
        }

    }


}
