/*
 * Builds the home page: six menu tiles in two rows, a strip of up to three of the most recently
 * added images, and a storage usage line with a bar. onCreateView inflates the views and sizes the
 * rows. onActivityCreated starts a thread that builds the menu beans and queues the storage
 * message, and each onResume starts a LoaderImagesTask that queries the media store. Background
 * results come back as messages on mHandler and are applied in handlerMessage by msg.what, which
 * drops them once the fragment is no longer added, and onDestroy interrupts any thread still
 * running.
 */
package com.leaf.filemaster.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.appmanager.AppManagerActivity;
import com.leaf.filemaster.base.BaseFragment;
import com.leaf.filemaster.bean.MyappsMenuBean;
import com.leaf.filemaster.bean.MyappsMenuBean.onClickListenter;
import com.leaf.filemaster.document.DocumentActivity;
import com.leaf.filemaster.image.ImageHomeActivity;
import com.leaf.filemaster.image.ImagesViewPageFragment;
import com.leaf.filemaster.image.bean.ImageItem;
import com.leaf.filemaster.infos.helper.InfosDataHelper;
import com.leaf.filemaster.music.MusicActivity;
import com.leaf.filemaster.recycle.RecycleBinActivity;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.IntentSkip;
import com.leaf.filemaster.utility.UiUtil;
import com.leaf.filemaster.video.VideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements OnClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "HomeFragemnt";


    private LinearLayout mFirstHomeLayout;
    private LinearLayout mSecondHomeLayout;

    /**
     * Tile size shared by the row heights and by each menu tile in handlerMessage; setHeightLayout
     * derives both from the screen width split three ways.
     */
    private int mViewWidth;
    private int mViewHeight;

    private Thread mMenuThread;

    /**
     * Message codes for mHandler: MSG_LATEST_IMAGES carries an ArrayList of ImageItem and
     * MSG_UPDATE_DATA a List of MyappsMenuBean in msg.obj, while MSG_LATEST_STORAGE carries
     * nothing and reads the sizes when it is handled.
     */
    private static final int MSG_LATEST_IMAGES = 1;
    private static final int MSG_LATEST_STORAGE = 2;
    private static final int MSG_UPDATE_DATA = 3;
    private static final int MSG_DUPLICATE = 4;

    private LoaderImagesTask loaderImagesTask;
    private TextView mStorageView;
    private ProgressBar mMomeryProbar;
    private LinearLayout latesImagetLayout;
    /**
     * The newest loaded image, set by updateLatestView; while it is null the latest-images header
     * ignores taps.
     */
    private ImageItem mFirstLatestItem = null;
    private RelativeLayout latestDecLayout;
    private LinearLayout storageLayout;
    private RelativeLayout mDuplicateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        mHandler.sendEmptyMessage(MSG_LATEST_STORAGE);
        mHandler.sendEmptyMessage(MSG_DUPLICATE);
    }

    private void initView(View root) {
        mFirstHomeLayout = (LinearLayout) root.findViewById(R.id.home_menu_first);
        mSecondHomeLayout = (LinearLayout) root.findViewById(R.id.home_menu_second);

        latestDecLayout = (RelativeLayout) root.findViewById(R.id.latest_dec_layout);
        latesImagetLayout = (LinearLayout) root.findViewById(R.id.latest_layout);
        storageLayout = (LinearLayout) root.findViewById(R.id.storage_layout);
        mDuplicateLayout = (RelativeLayout) root.findViewById(R.id.home_duplicate_layout);

        mMomeryProbar = (ProgressBar) root.findViewById(R.id.memory_probar);
        mStorageView = (TextView) root.findViewById(R.id.memory_storage);
        // This fragment is the click listener for these three areas and for the image tiles, all
        // told apart by view id in onClick.
        storageLayout.setOnClickListener(this);
        latestDecLayout.setOnClickListener(this);
        mDuplicateLayout.setOnClickListener(this);

        setHeightLayout(mFirstHomeLayout, mSecondHomeLayout);
    }

    private void setHeightLayout(LinearLayout mFirstHomeLayout,
                                 LinearLayout mSecondHomeLayout) {

        // Example: on a 1080 px wide screen where dip2px(16) and dip2px(20) return 48 and 60, the
        // width is (1080 - 48) / 3 = 344 and the height (1080 - 60) / 3 = 340; integer division
        // drops any remainder.
        mViewWidth = (UiUtil.getWidth() - UiUtil.dip2px(16)) / 3;
        mViewHeight = (UiUtil.getWidth() - UiUtil.dip2px(20)) / 3;

        // The casts need both rows to sit in LinearLayout parents; only the height is changed
        // here, and the width stays as the layout sets it.
        LayoutParams firstParam = (LayoutParams) mFirstHomeLayout
                .getLayoutParams();
        firstParam.height = mViewHeight;

        LayoutParams secondParam = (LayoutParams) mSecondHomeLayout
                .getLayoutParams();
        secondParam.height = mViewHeight;
    }

    private void initData() {

        startMenuThread();

    }

    private void startMenuThread() {
        // The menu list is built off the main thread and handed to mHandler, so the tiles are
        // added only when handlerMessage gets MSG_UPDATE_DATA.
        mMenuThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.obj = getMenuData();
                msg.what = MSG_UPDATE_DATA;
                mHandler.sendMessage(msg);
            }
        });
        mMenuThread.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the latest-images strip is reloaded after returning from
        // another screen.
        getLatestImagesData();
    }

    private void getLatestImagesData() {
        loaderImagesTask = new LoaderImagesTask();
        loaderImagesTask.start();
    }

    /**
     * The list order sets the grid: the first three beans fill the first row and the rest fill the
     * second, so gallery, music and video sit on top. Each bean's listener starts its screen with
     * a slide-in transition.
     */
    private List<MyappsMenuBean> getMenuData() {
        MyappsMenuBean managerBean = new MyappsMenuBean();
        managerBean.iconId = R.drawable.thumb_home_apk_icon;
        managerBean.name = getString(R.string.home_apps);
        managerBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {
                // Skips the launch once the fragment is detached, when getActivity would return
                // null.
                if (isAdded()) {
                    getActivity().startActivity(new Intent(getActivity(), AppManagerActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        MyappsMenuBean recycleBean = new MyappsMenuBean();
        recycleBean.iconId = R.drawable.thumb_recycle_icon;
        recycleBean.name = getString(R.string.apps_recycle);
        recycleBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {
                if (isAdded()) {
                    getActivity().startActivity(new Intent(getActivity(), RecycleBinActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        MyappsMenuBean fileManagerBean = new MyappsMenuBean();
        fileManagerBean.iconId = R.drawable.thumb_home_document_icon;
        fileManagerBean.name = getString(R.string.home_document);
        fileManagerBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {
                getActivity().startActivity(new Intent(getActivity(), DocumentActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        MyappsMenuBean galleryBean = new MyappsMenuBean();
        galleryBean.iconId = R.drawable.thumb_picture_icon;
        galleryBean.name = getString(R.string.home_image);
        galleryBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {
                getActivity().startActivity(new Intent(getActivity(), ImageHomeActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        MyappsMenuBean musicBean = new MyappsMenuBean();
        musicBean.iconId = R.drawable.thumb_music_icon;
        musicBean.name = getString(R.string.home_music);
        musicBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {

                getActivity().startActivity(new Intent(getActivity(), MusicActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        MyappsMenuBean videoBean = new MyappsMenuBean();
        videoBean.iconId = R.drawable.thumb_movies_icon;
        videoBean.name = getString(R.string.home_video);
        videoBean.setOnclickListener(new onClickListenter() {

            @Override
            public void onclick() {
                getActivity().startActivity(new Intent(getActivity(), VideoActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        List<MyappsMenuBean> list = new ArrayList<MyappsMenuBean>();
        list.add(galleryBean);
        list.add(musicBean);
        list.add(videoBean);
        list.add(managerBean);
        list.add(fileManagerBean);
        list.add(recycleBean);

        return list;
    }

    /**
     * 最新图片
     */
    public ArrayList<ImageItem> getImagesData() {

        // Returns null when the fragment is not added; otherwise it returns a list, which is empty
        // if the query finds no rows or fails before the first one.
        if (isAdded()) {
            ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();

            try {
                // Newest first, so the first rows read are the images added most recently.
                String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                        null, orderBy);
                // moveToFirst returns false on an empty cursor, so the loop body never runs
                // without a row.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String title = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                        String fileName = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        String data = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                        long size = cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                        String bucket_display_name = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                        ImageItem ii = new ImageItem();
                        ii.title = title;
                        ii.fileName = fileName;
                        ii.filePath = data;
                        ii.fileSize = size;
                        ii.fileType = 2;
                        ii.bucketDisplayName = bucket_display_name;
                        ii.bucketId = cursor
                                .getInt(cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));


                        imgs.add(ii);

                        // The check comes after the add, so the loop stops once the third item is
                        // stored and at most three are returned.
                        if (imgs.size() >= 3) {
                            break;
                        }

                    } while (cursor.moveToNext());

                }

                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {

            }
            // Also reached after a caught exception, returning whatever rows were read before it.
            return imgs;
        }

        return null;
    }

    private void updateLatestView(ArrayList<ImageItem> imgs) {

        // Null or empty input leaves the current strip as it is.
        if (getActivity() != null && imgs != null && imgs.size() > 0) {

            mFirstLatestItem = imgs.get(0);


            int num = imgs.size();

            // The images share the strip width equally: on a 1080 px screen where dip2px(40)
            // returns 120, three images are each (1080 - 120) / 3 = 320 px square, and a single
            // image would be 960 px.
            int width = (UiUtil.getWidth() - UiUtil.dip2px(40)) / num;

            LinearLayout layout = (LinearLayout) getLayoutInflater(null).inflate(
                    R.layout.home_image_item, null);


            ImageView mImageView1 = (ImageView) layout.findViewById(R.id.home_image_1);
            ImageView mImageView2 = (ImageView) layout.findViewById(R.id.home_image_2);
            ImageView mImageView3 = (ImageView) layout.findViewById(R.id.home_image_3);

            // The item layout holds exactly three image views, and num is at most three from
            // getImagesData, so the index stays within this array.
            ImageView[] mImages = new ImageView[]{mImageView1, mImageView2, mImageView3};

            // Cleared first, so the reload on each resume replaces the strip instead of adding a
            // second one.
            latesImagetLayout.removeAllViews();


            for (int i = 0; i < num; i++) {


                if (i < imgs.size()) {
                    ImageView mImage = mImages[i];
                    mImage.setOnClickListener(this);

                    LinearLayout.LayoutParams mParams = (LayoutParams) mImage.getLayoutParams();
                    mParams.width = width;
                    mParams.height = width;

                    ImageItem imageItem = imgs.get(i);
                    // The tag carries the item to onClick, which reads its bucket id and path.
                    mImage.setTag(imageItem);
                    if (!TextUtils.isEmpty(imageItem.filePath)) {
                        // Paths are local files, so they are passed to ImageLoader as file URIs;
                        // with an empty path the view keeps its inflated image.
                        ImageLoader.getInstance().displayImage("file://" + imageItem.filePath, mImage, getImageIconDisplayImageOptions());
                    }
                }

            }

            latesImagetLayout.addView(layout);

        }
    }

    private DisplayImageOptions getImageIconDisplayImageOptions() {
        // Shows the picture placeholder when the URI is empty or the load fails, and caches
        // decoded images in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_picture_item_icon)
                .showImageOnFail(R.drawable.thumb_picture_item_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(false)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // interrupt only sets the thread's interrupt flag; a result that still arrives later is
        // dropped by the isAdded check in handlerMessage.
        if (mMenuThread != null && mMenuThread.isAlive()) {
            mMenuThread.interrupt();
            mMenuThread = null;
        }

        if (loaderImagesTask != null && loaderImagesTask.isAlive()) {
            loaderImagesTask.interrupt();
            loaderImagesTask = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_image_1:
            case R.id.home_image_2:
            case R.id.home_image_3:
                // The tag set in updateLatestView lets each image open the detail pager at its own
                // bucket and path, marked as coming from the recent images.
                ImageItem mFirstImageItem = (ImageItem) v.getTag();
                IntentSkip.skip2ViewPageDetails(getActivity(), ImagesViewPageFragment.TYPE_SOURCE_FROM_RECENT_IMAGES,
                        mFirstImageItem.bucketId, -1, mFirstImageItem.filePath);
                break;
            case R.id.latest_dec_layout:
                // Ignores the tap until at least one latest image has been loaded.
                if (mFirstLatestItem != null) {
                    IntentSkip.skip2AllImage(getActivity());
                }
                break;
            case R.id.storage_layout:
                IntentSkip.skip2StorageActivity(getActivity());
                break;
            case R.id.home_duplicate_layout:
                IntentSkip.skip2DuplicateActivity(getActivity());
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMessage(Message msg) {

        // Messages from the worker threads can arrive after the fragment is detached, while
        // getString and the views need it attached.
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            case MSG_LATEST_IMAGES:
                ArrayList<ImageItem> imgs = (ArrayList<ImageItem>) msg.obj;
                updateLatestView(imgs);
                break;
            case MSG_LATEST_STORAGE:

                // ROM[0] is the total and ROM[1] the available size; the text shows used space,
                // then total, each formatted by CommonUtil.formatSize. Example: a total of 64 GB
                // with 16 GB free gives 48 GB used and a progress of 48 * 100 / 64 = 75.
                long[] ROM = InfosDataHelper.getInstance().getSdcardStorageSize();
                if (ROM != null && ROM.length >= 2) {
                    long totalSize = ROM[0] ;
                    long availableSize =  ROM[1];
                    String percent = getString(R.string.total_available,
                           CommonUtil.formatSize(totalSize - availableSize),
                          CommonUtil.formatSize(totalSize));
                    mStorageView.setText(percent);
                    // The bar shows the used share of the total, out of its default maximum of 100.
                    mMomeryProbar.setProgress(totalSize > 0 ? (int) ((totalSize - availableSize) * 100 / totalSize) : 0);
                }

                break;


            case MSG_UPDATE_DATA:
                List<MyappsMenuBean> mMenuBeans = (List<MyappsMenuBean>) msg.obj;

                // Each tile gets a fixed size of mViewWidth by mViewHeight; indexes 0 to 2 go into
                // the first row and the rest, 3 to 5 for the six beans, into the second.
                for (int i = 0; i < mMenuBeans.size(); i++) {
                    final MyappsMenuBean bean = mMenuBeans.get(i);
                    View mView = getView(bean);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            mViewWidth, mViewHeight);
                    mView.setLayoutParams(params);
                    if (i < 3) {
                        mFirstHomeLayout.addView(mView);
                    } else {
                        mSecondHomeLayout.addView(mView);
                    }
                }

                break;

        }
    }

    private View getView(final MyappsMenuBean bean) {
        // Inflated without a parent, so the caller sets its layout params.
        LinearLayout convertView = (LinearLayout) getLayoutInflater(null).inflate(
                R.layout.fragment_home_list_item, null);

        ImageView icon = (ImageView) convertView
                .findViewById(R.id.menu_icon);
        TextView title = (TextView) convertView
                .findViewById(R.id.menu_title);

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tile forwards the tap to its own bean's listener, set in getMenuData.
                bean.listener.onclick();
            }
        });
        icon.setImageResource(bean.iconId);
        title.setText(bean.name);
        return convertView;
    }

    /**
     * Loads the latest images off the main thread and posts them as MSG_LATEST_IMAGES; onResume
     * starts a new instance each time.
     */
    private class LoaderImagesTask extends Thread {

        @Override
        public void run() {
            if (isAdded()) {
                // getImagesData checks isAdded again and returns null if the fragment was detached
                // in between; updateLatestView ignores a null list.
                ArrayList<ImageItem> imageItems = getImagesData();

                Message msg = mHandler.obtainMessage();
                msg.obj = imageItems;
                msg.what = MSG_LATEST_IMAGES;
                mHandler.sendMessage(msg);
            }
        }
    }

}
