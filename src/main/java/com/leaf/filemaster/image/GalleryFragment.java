/*
 * Lists the device's image folders. A worker thread queries MediaStore for all external images,
 * newest first, and groups them by bucket id into a map. It then builds one summary per bucket
 * holding name, id, image count, total bytes and thumbnail path, and sorts the summaries. A
 * handler message then gives the list to the adapter. Tapping a row opens ImagesBucketActivity for
 * that bucket. Each load first replaces the shared collections with new ones, and the loader
 * thread then fills them.
 */
package com.leaf.filemaster.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.image.bean.ImageBucketItem;
import com.leaf.filemaster.image.bean.ImageItem;
import com.leaf.filemaster.utility.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取手机中所有图片信息
 */
public class GalleryFragment extends Fragment {

    /**
     * Rebuilt on every load. After message 1 the adapter holds this same list object.
     */
    private List<ImageBucketItem> imageBucketItems;
    private ImageAdapter mAdapter;
    /**
     * True from onActivityCreated until the next onResume. It stops that first resume from
     * starting a second load.
     */
    private boolean updateFlag = false;
    private ListView mListView;
    /**
     * Maps a bucket id to its images in query order, newest first. The first entry of each list
     * therefore supplies the bucket's thumbnail.
     */
    private Map<Integer, List<ImageItem>> imageItemsMap;
    private List<String> bucketNames;
    private LoaderImagesTask imagesTask;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages from the loader thread are handled there.
     */
    private Handler mHandler = new MHandler(this);
    Set<Integer> set = new HashSet<>();

    private static final String TAG = "GalleryFragment";

    private static final boolean DEBUG = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ImageAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Set before loading so the onResume that follows skips its own load.
        updateFlag = true;
        getAppsData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, on first display onActivityCreated loads and sets the flag, then onResume
        // sees true, skips and clears it. On coming back from ImagesBucketActivity the flag is
        // false, so the list reloads to pick up changes.
        if (!updateFlag) {
            getAppsData();
        }
        updateFlag = false;
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position. isAdded guards the
                // getActivity calls below.
                ImageBucketItem imageBucketItem = (ImageBucketItem) mListView.getAdapter().getItem(position);
                if (imageBucketItem!=null && isAdded()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImagesBucketActivity.class);
                    Bundle bundle = new Bundle();
                    // Extras are keyed by these plain strings, so any reader must use exactly
                    // these names.
                    bundle.putInt("bucket_id", imageBucketItem.id);
                    bundle.putString("bucket_name", imageBucketItem.name);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    // Called right after startActivity so the new screen slides in from the right
                    // and this one slides out to the left.
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        });
    }

    private void getAppsData() {
        // A load still running delivers current data, and a second one would share its collections.
        if (imagesTask != null && imagesTask.isAlive()) {
            return;
        }
        // Fresh collections keep this load from touching the list the adapter currently shows,
        // until message 1 swaps it in.
        imageItemsMap = new HashMap<Integer, List<ImageItem>>();
        imageBucketItems = new ArrayList<ImageBucketItem>();
        bucketNames = new ArrayList<String>();
        imagesTask = new LoaderImagesTask();
        imagesTask.start();
    }

    /**
     * 得到图片集合
     */
    public void getImagesData() {
        // Runs on the loader thread and needs getActivity for the content resolver, so it does
        // nothing once the fragment is detached.
        if (isAdded()) {
            try {
                String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";

                // A null projection returns all columns, and the null selection matches every
                // external image.
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        null, null, orderBy);
                if (cursor != null) {
                    // An empty cursor fails moveToFirst, leaving the map empty and producing no
                    // buckets.
                    if (cursor.moveToFirst()) {
                        do {
                            String title = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                            String fileName = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            String data = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            long size = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            String bucket_display_name = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                            ImageItem imageItem = new ImageItem();
                            imageItem.title = title;
                            imageItem.fileName = fileName;
                            imageItem.filePath = data;
                            imageItem.fileSize = size;
                            imageItem.fileType = 2;
                            imageItem.bucketDisplayName = bucket_display_name;
                            imageItem.bucketId = cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

                            // List.contains uses ImageItem's equals to decide whether an item is
                            // already in the bucket.
                            if (imageItemsMap.containsKey(imageItem.bucketId)){
                                List<ImageItem> imageItems = imageItemsMap.get(imageItem.bucketId);
                                if (!imageItems.contains(imageItem)){
                                    imageItems.add(imageItem);
                                }
                            }else {
                                List<ImageItem> imageItems = new ArrayList<ImageItem>();
                                imageItems.add(imageItem);
                                imageItemsMap.put(imageItem.bucketId, imageItems);
                            }
                        } while (cursor.moveToNext());
                    }
                    // Any exception from the query or a column lookup is caught below and ignored.
                    // Buckets gathered before it are still summarized.
                    cursor.close();
                }
            } catch (Exception e) {
            }

            // HashMap key order is arbitrary, which is why the summaries are sorted at the end.
            Collection<Integer> collectionKeys = imageItemsMap.keySet();
            Iterator<Integer> iterator = collectionKeys.iterator();

            while (iterator.hasNext()) {
                int key = (int) iterator.next();
                List<ImageItem> imageItemList = imageItemsMap.get(key);
                if (imageItemList!=null && imageItemList.size()>0) {

                    ImageBucketItem imageBucketItem = new ImageBucketItem();
                    // For example, a bucket holding images of 100, 200 and 300 bytes gets
                    // bucketSize 600 and count 3. Its thumbnail is the first image's path, the
                    // newest.
                    long bucketSize = 0l;
                    for (ImageItem imageItem : imageItemList){
                        bucketSize +=  imageItem.fileSize;
                    }
                    imageBucketItem.name = imageItemList.get(0).bucketDisplayName;
                    imageBucketItem.id = imageItemList.get(0).bucketId;
                    imageBucketItem.count = imageItemList.size();
                    imageBucketItem.bucketSize = bucketSize;
                    imageBucketItem.thumbnailsFilePath = imageItemList.get(0).filePath;

                    imageBucketItems.add(imageBucketItem);
                }
            }

            // Orders the summaries with ImageBucketItem's own compareTo.
            Collections.sort(imageBucketItems);

        }

    }

    private DisplayImageOptions getImageIconDisplayImageOptions() {
        // One placeholder icon is shown while loading, for an empty URI and on failure. Results
        // are cached in memory and on disk. resetViewBeforeLoading clears a recycled row's old
        // thumbnail before the new one arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bucket_icon)
                .showImageForEmptyUri(R.drawable.img_bucket_icon)
                .showImageOnFail(R.drawable.img_bucket_icon)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
                .resetViewBeforeLoading(true)
                .build();
        return options;
    }

    /**
     * Message 1 means a load has finished. The isAdded check drops the result if the fragment was
     * detached while the thread ran.
     */
    public void handleMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    mAdapter.setData(imageBucketItems);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep it alive. If the fragment
     * has been collected, the message is dropped.
     */
    private static class MHandler extends Handler {
        private WeakReference<GalleryFragment> fragment;

        public MHandler(GalleryFragment fragment) {
            this.fragment = new WeakReference<GalleryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }
        }
    }

    /**
     * Items stay null until the first setData, so the list shows zero rows before the first load
     * completes.
     */
    class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<ImageBucketItem> items;

        public ImageAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public void setData(List<ImageBucketItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end give null, which callers check before use.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageBucketItem item = (ImageBucketItem) getItem(position);
            ViewHolder viewHolder;

            // A new row is inflated only when none is recycled. Its view lookups are stored in the
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gallery_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.bucket_name);
                viewHolder.size = (TextView) convertView.findViewById(R.id.bucket_size);
                viewHolder.count = (TextView) convertView.findViewById(R.id.bucket_count);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (item!=null) {
                viewHolder.name.setText(item.name);
                viewHolder.size.setText(CommonUtil.formatSize(context, item.bucketSize));
                viewHolder.count.setText(String.valueOf(item.count));
                ImageLoader.getInstance().displayImage("file://"+item.thumbnailsFilePath, viewHolder.icon,
                        getImageIconDisplayImageOptions());
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView name;
        TextView size;
        TextView count;
        ImageView icon;
    }

    /**
     * Moves the MediaStore query off the thread that owns mHandler. The result reaches the UI only
     * through message 1.
     */
    private class LoaderImagesTask extends Thread {
        @Override
        public void run() {
            // If the fragment is detached when the thread starts, nothing is loaded and no message
            // is sent.
            if (isAdded()) {
                getImagesData();
                // Sent only after getImagesData has filled imageBucketItems, so the handler passes
                // a complete, sorted list to the adapter.
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
