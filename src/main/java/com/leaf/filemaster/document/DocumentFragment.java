/*
 * Lists the device's PDF, plain text, Word, XML and HTML files from the media store and lets the
 * user open, share or delete them. Each load runs getData on a fresh LoaderImagesTask thread,
 * which posts the list to mHandler; handleMessage then swaps it into MyAdapter and clears any
 * selection. Selection lives in two places that must agree: the isSelected flag on each
 * DocumentInfo and the mSelectedItems set, both changed through handleClickItem and handleAllItem.
 * The operation bar doubles as the selection-mode flag: while it is visible, row taps toggle
 * selection instead of opening files, and back clears it.
 */
package com.leaf.filemaster.document;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.document.bean.DocumentInfo;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.Constants;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.utility.SharePre;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.leaf.filemaster.widget.dialog.SortDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DocumentFragment extends Fragment implements View.OnClickListener {
    private final static String TAG="DocumentFragment";
    private static final boolean DEBUG = false;
    /**
     * Message codes for mHandler: MESSAGE_UPDATE carries a freshly loaded list in obj, and
     * MESSAGE_UPDATE_DELETED asks for the selected rows to be dropped after the delete dialog is
     * confirmed.
     */
    private final static int MESSAGE_UPDATE = 1;
    private final static int MESSAGE_UPDATE_DELETED = 2;
    private ListView mListView;
    private LinearLayout emptyLayout;
    /**
     * Share and delete bar; its visibility is also what onItemClick and onBackPressed read to
     * decide whether selection mode is on.
     */
    private LinearLayout operationLayout;
    private TextView shareView, deleteView;

    private MyAdapter mAdapter;
    private LoaderImagesTask mLoaderImagesTask;
    /**
     * Holds the same DocumentInfo instances that sit in mDocumentsInfo with isSelected set, so
     * removeAll on the list can match exactly these rows.
     */
    private final CopyOnWriteArraySet<DocumentInfo> mSelectedItems = new CopyOnWriteArraySet<>();
    /**
     * After setData, the adapter holds this same list by reference, so changes made here show up
     * on notifyDataSetChanged.
     */
    private List<DocumentInfo> mDocumentsInfo = null;
    private SharedPreferences sp;

    /**
     * Set when the view is built so that the first onResume skips a reload initData has just
     * started; every later resume reloads with the saved sort type.
     */
    private boolean isUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music_layout, container, false);
        setHasOptionsMenu(true);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isUpdate && sp != null) {
            int type = sp.getInt(Constants.SORT_TYPE_FILE, Constants.SORT_TYPE_FILE_TYPE);
            updateData(type);
        }
        isUpdate = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.menu_sort:
                setSortDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setSortDialog(){
        SortDialog mSortDialog=new SortDialog(getActivity(), new SortDialog.DialogListener() {
            @Override
            public void onDialogPositiveClick(int type) {
                // Nothing here writes the chosen type to preferences; onResume reloads with
                // whatever SORT_TYPE_FILE holds there.
                updateData(type);
            }
        });
        mSortDialog.show();
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout) root.findViewById(R.id.operation_layout);
        shareView = (TextView) root.findViewById(R.id.operation_share);
        deleteView = (TextView) root.findViewById(R.id.operation_delete);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        isUpdate = true;
    }

    private void initData() {
        if(!isAdded())return;
        mAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        sp = getActivity().getSharedPreferences(SharePre.APP_NAME, Context.MODE_PRIVATE);
        // With no saved sort, documents are ordered by MIME type.
        int type = sp.getInt(Constants.SORT_TYPE_FILE, Constants.SORT_TYPE_FILE_TYPE);
        updateData(type);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isAdded()) return;
                if(position > 0 && !isAdded()) return;
                if(mAdapter == null || mAdapter.getCount() < position)return;
                // getItem returns null for positions past the end, and the null check below
                // catches that.
                DocumentInfo item = (DocumentInfo) mAdapter.getItem(position);
                if(item == null || operationLayout == null) return;
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    handleClickItem(item);
                    mAdapter.notifyDataSetChanged();
                    // As with the checkbox, the bar goes with the last selection.
                    if (mSelectedItems.size() <= 0) {
                        operationLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Outside selection mode, a tap opens the file in another app.
                    File file = new File(item.path);
                    openFile(file);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes long presses, so they start no selection or other
                // action.
                return true;
            }
        });
    }

    private void updateData(int type){
        // Each call starts a new thread, and only the latest is kept for onDestroy; if loads
        // overlap, whichever result reaches the handler last is displayed.
        mLoaderImagesTask = new LoaderImagesTask(type);
        mLoaderImagesTask.start();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.operation_share:
                ArrayList<String> sharePaths = new ArrayList<>();
                if(mSelectedItems != null) {
                    for (DocumentInfo item : mSelectedItems) {
                        // Rows without a path are left out of the share list.
                        if (!TextUtils.isEmpty(item.path)) {
                            sharePaths.add(item.path);
                        }
                    }
                }
                ShareUtil.shareFiles(getActivity(), sharePaths);
                break;
                
            case R.id.operation_delete:
                ArrayList<SelectedItemBean> mSelectedItemBeans = new ArrayList<SelectedItemBean>();
                if(mSelectedItems != null) {
                    for (DocumentInfo item : mSelectedItems) {
                        SelectedItemBean itemBean = new SelectedItemBean();
                        itemBean.filePath = item.path;
                        itemBean.fileType = 2;
                        mSelectedItemBeans.add(itemBean);
                    }
                }
                // The dialog opens only when something is selected; on confirm, dialogListener
                // posts MESSAGE_UPDATE_DELETED so the rows leave the list.
                if(mSelectedItemBeans.size() > 0) {
                    showDeleteFileDialog(getActivity(), mSelectedItemBeans);
                }
                break;
            case R.id.checkbox:{
                // getView tags each checkbox with its row's DocumentInfo, which is how the clicked
                // row is identified here.
                DocumentInfo documentInfo = (DocumentInfo) v.getTag();
                handleClickItem(documentInfo);
                mAdapter.notifyDataSetChanged();
                // After the toggle, the bar follows the set: it is shown while anything is
                // selected and hidden once the set is empty.
                if(mSelectedItems != null && mSelectedItems.size() > 0 && operationLayout != null) {
                    operationLayout.setVisibility(View.VISIBLE);
                }else if(operationLayout != null) {
                    operationLayout.setVisibility(View.GONE);
                }
                break;
                
            }
        }
    }

    FileDeletedDialog.DialogListener dialogListener=new FileDeletedDialog.DialogListener() {
        @Override
        public void onDialogPositiveClick() {
            // The update goes through the handler; mHandler is read only when the dialog calls
            // back, after construction has assigned it.
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_DELETED);
        }

        @Override
        public void onDialogNegativeClick() {

        }
    };

    public void showDeleteFileDialog(Context context, ArrayList<SelectedItemBean> selectedItemBeans){
        FileDeletedDialog detailsDialog=new FileDeletedDialog(
                context, selectedItemBeans, dialogListener);
        detailsDialog.setShowRecycle(false);
        detailsDialog.show();
    }

    private void handleClickItem(DocumentInfo item) {
        // Toggles every list element equal to item, keeping its flag and its membership in
        // mSelectedItems in step; an item not in the current list changes nothing.
        if(mDocumentsInfo != null && item != null) {
            Iterator<DocumentInfo> iter = mDocumentsInfo.iterator();
            while (iter.hasNext()) {
                DocumentInfo curInfo = iter.next();
                if (curInfo.equals(item)) {
                    curInfo.isSelected = !curInfo.isSelected;
                    if (curInfo.isSelected) {
                        mSelectedItems.add(curInfo);
                    } else {
                        mSelectedItems.remove(curInfo);
                    }
                }
            }
        }
    }

    private void handleAllItem(boolean isSelected) {
        // Sets every row's flag to isSelected and adds each row to, or removes it from,
        // mSelectedItems to match; with false, no row in the list stays selected.
        if(mDocumentsInfo != null && mDocumentsInfo.size() > 0){
            Iterator<DocumentInfo> iter = mDocumentsInfo.iterator();
            while(iter.hasNext()) {
                DocumentInfo curInfo = iter.next();
                curInfo.isSelected = isSelected;
                if(isSelected) {
                    mSelectedItems.add(curInfo);
                } else {
                    mSelectedItems.remove(curInfo);
                }
            }
        }
    }

    public List<DocumentInfo> getData(int type){
        // Returns null when detached, and the loader then posts nothing.
        if(!isAdded()) return null;
        List<DocumentInfo> mDocumentsList = new ArrayList<DocumentInfo>();
        try {
            // By name, type or modification time; any other sort type orders by size.
            String order = "_size DESC";
            if(type == Constants.SORT_TYPE_FILE_NAME) {
                order = "title ASC";
            }
            else if(type == Constants.SORT_TYPE_FILE_TYPE){
                order = "mime_type ASC";
            }
            else if(type == Constants.SORT_TYPE_FILE_DATE) {
                order = "date_modified DESC";
            }
            // Queries the external files table, not only media, filtered to five MIME types; the
            // column names used below are the media store's raw column names.
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = "(mime_type=='application/pdf')OR(mime_type=='text/plain')OR(mime_type=='application/msword')OR(mime_type=='text/xml')OR(mime_type=='text/html')";
            Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, null, order);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        long modify_time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        DocumentInfo documentItem = new DocumentInfo();
                        documentItem.name = name;
                        documentItem.path = path;
                        documentItem.size = size;
                        documentItem.modify_time = modify_time;
                        mDocumentsList.add(documentItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return mDocumentsList;
    }

    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached, such as a load finishing after
        // onDestroy, are dropped here.
        if(!isAdded()) return;
        switch (msg.what) {
            case MESSAGE_UPDATE:
                // This list object becomes both mDocumentsInfo and the adapter's data; its new
                // DocumentInfo objects start unselected, which is why the selection set is cleared
                // as well.
                mDocumentsInfo = (List<DocumentInfo>)msg.obj;
                if(mDocumentsInfo != null && mDocumentsInfo.size() != 0){
                    emptyLayout.setVisibility(View.GONE);
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if(mAdapter != null) {
                    mAdapter.setData(mDocumentsInfo);
                }
                if(mSelectedItems != null && operationLayout != null) {
                    mSelectedItems.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;

            case MESSAGE_UPDATE_DELETED:
                if(mDocumentsInfo != null) {
                    // This works because mSelectedItems holds the very objects in this list; since
                    // the adapter shares the list, notifying is enough to redraw.
                    mDocumentsInfo.removeAll(mSelectedItems);
                }
                mAdapter.notifyDataSetChanged();
                if(mSelectedItems != null && operationLayout != null) {
                    mSelectedItems.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLoaderImagesTask != null && mLoaderImagesTask.isAlive()) {
            // run never checks the interrupt flag, so a query may still finish; its result is then
            // dropped by the isAdded check in handleMessage.
            mLoaderImagesTask.interrupt();
            mLoaderImagesTask = null;
        }
    }

    private void openFile(File file) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // The type comes from the extension, e.g. application/pdf; text/* where none is known.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase());
        i.setDataAndType(Uri.fromFile(file), type != null ? type : "text/*");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean onBackPressed() {
        boolean result = false;
        // Selection mode is on while the bar is visible; leaving it clears every flag and the set,
        // and returning true tells the activity that the back key was used.
        if(isAdded() && operationLayout != null
                && operationLayout.getVisibility() ==View.VISIBLE ) {
            operationLayout.setVisibility(View.GONE);
            handleAllItem(false);
            mAdapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    private class LoaderImagesTask extends Thread {
        private int type = 0;
        public LoaderImagesTask(int type){
            this.type = type;
        }

        public void run() {
            // getData runs on this thread, which keeps the media store query off the thread
            // mHandler delivers to.
            if(!isAdded())return;
            List<DocumentInfo> DocumentInfos = getData(type);
            if(DocumentInfos != null ) {
                Message msg = mHandler.obtainMessage();
                msg.obj = DocumentInfos;
                msg.what = MESSAGE_UPDATE;
                mHandler.sendMessage(msg);
            }
        }
    }

    class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * setData sets this to the fragment's own list, not to a copy.
         */
        private List<DocumentInfo> mList = null;

        public MyAdapter(Context context) {
            super();
            mContext = context;
        }

        public void setData(List<DocumentInfo> list) {
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mList != null && position < mList.size()) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_document_list_item,
                    parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.checkView = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkView.setOnClickListener(DocumentFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            DocumentInfo documentInfo = mList.get(position);
            if(documentInfo != null) {
                holder.checkView.setTag(documentInfo);
                holder.checkView.setSelected(documentInfo.isSelected);
                holder.size.setText(CommonUtil.formatSize(getActivity(),documentInfo.size));
                // The display name is the title plus the path's extension with its dot, e.g. title
                // report and path /sdcard/report.pdf give report.pdf; a path with no dot adds
                // nothing.
                String ext = documentInfo.path.toString();
                int dotIndex = ext.lastIndexOf(".");
                String sub_ext = dotIndex >= 0 ? ext.substring(dotIndex) : "";
                holder.name.setText(documentInfo.name+sub_ext);
                File file = new File(documentInfo.path);
                // The date shown comes from the file on disk, not from the modify_time read from
                // the media store.
                holder.time.setText(CommonUtil.formatDate(file.lastModified()));
                FileUtil.setImageIcon(holder.icon, file, true);
            }
            return convertView;
        }
    }
    
    /**
     * Caches a row's views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name, size, time;
        ImageView checkView, icon;
    }

    // Holds the fragment weakly so queued messages do not keep it alive
    private static class MHandler extends Handler {
        private WeakReference<DocumentFragment> fragment;

        public MHandler(DocumentFragment fragment) {
            this.fragment = new WeakReference<DocumentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }
        }
    }

    /**
     * Handler() with no Looper binds to the thread that creates the fragment, so loader results
     * are handled there and not on the loader thread.
     */
    private Handler mHandler = new MHandler(this);
}
