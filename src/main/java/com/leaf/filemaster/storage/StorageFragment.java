/*
 * Shows how device storage splits into images, videos, music, documents, apps, package files,
 * other data and free space, both as text sizes and as a ring chart. A five-thread pool computes
 * six category sizes off the main thread and posts each one as a message. handlerMessage stores
 * and shows each size and counts its arrival in mList. When all six have arrived, checkFatchDone
 * turns them into arc degrees and posts the leftover bytes as MSG_OTHER, which passes colors and
 * degrees to the chart. Free and total space come from a separate message sent in
 * onActivityCreated.
 */
package com.leaf.filemaster.storage;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseFragment;
import com.leaf.filemaster.infos.helper.InfosDataHelper;
import com.leaf.filemaster.storage.helper.CustomAnalyseChart;
import com.leaf.filemaster.storage.helper.StorageHelper;
import com.leaf.filemaster.utility.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageFragment extends BaseFragment {

	private static final boolean DEBUG = false;
	private static final String TAG = "StorageFragment";
	private TextView mImageView;
	private TextView mApkView;
	private TextView mAvaiableView;
	private TextView mVideoView;
	private TextView mMusicView;
	private TextView mDocumentView;
	private TextView mAppView;
	private TextView mOtherView;
	private TextView mPercentView;
	private CustomAnalyseChart mCustomCircle;
	private TextView mPercentDecView;

	/**
	 * These are parallel lists with one color and one degree per arc in draw order, and the chart
	 * pairs them by index.
	 */
	private List<Integer> mListColor;
	private List<Integer> mListDegree;

	/**
	 * Holds the category results received so far, and its count shows when all six have arrived.
	 */
	private List<Long> mList = new ArrayList<Long>();

	/**
	 * Holds the last size in bytes for each category, set by handlerMessage and read by
	 * checkFatchDone.
	 */
	private long imageSize;
	private long videoSize;
	private long apkSize;
	private long musicSize;
	private long docSize;
	private long appSize;
	private long otherSize;
	/**
	 * Total and free bytes come from the MSG_AVAILABLE case. They start at 0 and keep their old
	 * values if the storage query gives fewer than two entries.
	 */
	private long totalSize;
	private long availableSize;

	/**
	 * Running sum of the degrees already used. The available case adds its arc here, and the other
	 * arc fills whatever is left of 360.
	 */
	private int fromDegree = 0;

	/**
	 * Five threads serve six tasks, so one task waits for a free thread.
	 */
	private static final int THREAD_NUM = 5;

	/**
	 * These are the what codes for handlerMessage. The six category codes each feed
	 * checkFatchDone, MSG_OTHER carries the remainder, and MSG_AVAILABLE reads the disk totals
	 * inside the handler.
	 */
	private static final int MSG_IMAGE = 0;
	private static final int MSG_VIDEO = 1;
	private static final int MSG_DOCUMENT = 2;
	private static final int MSG_MUSIC = 3;

	private static final int MSG_APP = 4;
	private static final int MSG_APK = 5;

	private static final int MSG_OTHER = 6;
	private static final int MSG_AVAILABLE = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_storage_layout, container,
				false);
		initView(v);
		return v;
	}

	private void initView(View root) {

		mImageView = (TextView) root.findViewById(R.id.storage_image);
		mApkView = (TextView) root.findViewById(R.id.storage_apk);
		mAvaiableView = (TextView) root.findViewById(R.id.storage_available);
		mVideoView = (TextView) root.findViewById(R.id.storage_video);
		mMusicView = (TextView) root.findViewById(R.id.storage_music);
		mDocumentView = (TextView) root.findViewById(R.id.storage_document);
		mAppView = (TextView) root.findViewById(R.id.storage_app);
		mOtherView = (TextView) root.findViewById(R.id.storage_other);
		mPercentView = (TextView) root.findViewById(R.id.storage_percent);
		mPercentDecView = (TextView) root.findViewById(R.id.storage_per_dec);
		mCustomCircle = (CustomAnalyseChart) root
				.findViewById(R.id.storage_circle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the size tasks first, then queues the available message that reads free and total
		// space.
		startTaskPool();

		mHandler.sendEmptyMessage(MSG_AVAILABLE);
	}

	private void startTaskPool() {
		// Resetting the lists and fromDegree lets a repeated run start from zero. The new lists
		// leave the ones already handed to the chart untouched.
		if (mList != null) {
			mList.clear();
		}
		mListColor = new ArrayList<>();
		mListDegree = new ArrayList<>();
		fromDegree = 0;

		ExecutorService fixedThreadPool = Executors
				.newFixedThreadPool(THREAD_NUM);

		// Each task computes one size on a pool thread and posts it boxed as a Long, the type
		// handlerMessage casts msg.obj to.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_APP;
				msg.obj = StorageHelper.getInstance().getApkInsatlledSize();
				mHandler.sendMessage(msg);
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_APK;
				// The package-file total needs an activity for its file query and for ApkBean.
				msg.obj = StorageHelper.getInstance().getApkPackageSize(
						getActivity());
				mHandler.sendMessage(msg);
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_MUSIC;
				msg.obj = StorageHelper.getInstance().getMusicSize();
				mHandler.sendMessage(msg);
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.obj = StorageHelper.getInstance().getDocumentSize();
				msg.what = MSG_DOCUMENT;
				mHandler.sendMessage(msg);
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_VIDEO;
				msg.obj = StorageHelper.getInstance().getVideoSize();
				mHandler.sendMessage(msg);
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_IMAGE;
				msg.obj = StorageHelper.getInstance().getImageSize();
				mHandler.sendMessage(msg);
			}
		});
		// The workers end once these tasks are done.
		fixedThreadPool.shutdown();
	}

	/**
	 * Records one category result. On the sixth result it builds the chart data in fixed order
	 * (image, video, music, document, app, package, other, available) and posts the remaining
	 * bytes as MSG_OTHER.
	 */
	private void checkFatchDone(long size) {
		mList.add(size);
		if (mList.size() == 6) {

			// Uses long arithmetic before a truncating cast, so totalSize 1000 and imageSize 100
			// give 100*360/1000 = 36 degrees. Every degree here divides by totalSize, which the
			// available case sets.
			int imageDegree = (int) (imageSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.red));
			mListDegree.add(imageDegree);
			fromDegree = fromDegree + imageDegree;

			int videoDegree = (int) (videoSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.yellow));
			mListDegree.add(videoDegree);
			fromDegree = fromDegree + videoDegree;

			int musicDegree = (int) (musicSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.orange));
			mListDegree.add(musicDegree);
			fromDegree = fromDegree + musicDegree;

			int docDegree = (int) (docSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.blue));
			mListDegree.add(docDegree);
			fromDegree = fromDegree + docDegree;

			int appDegree = (int) (appSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.purple));
			mListDegree.add(appDegree);
			fromDegree = fromDegree + appDegree;

			int apkDegree = (int) (apkSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.magenta));
			mListDegree.add(apkDegree);
			fromDegree = fromDegree + apkDegree;

			// The other arc absorbs everything left, including truncation remainders. Example:
			// total 1000 and free 250 give 90 degrees, which the available case adds first.
			// Categories of 100, 50, 50, 0, 200 and 50 give 36+18+18+0+72+18 = 162 degrees. Other
			// is then 360-252 = 108, and the ring sums to 360.
			int otherDegree = 360 - fromDegree;
			mListColor.add(getResources().getColor(R.color.lime));
			mListDegree.add(otherDegree);
			// Available
			int availableDegree = (int) (availableSize * 360 / totalSize);
			mListColor.add(getResources().getColor(R.color.lightGray));
			mListDegree.add(availableDegree);

			// Sums the six category sizes. With the numbers above this is 450, so other is
			// 1000-250-450 = 300 bytes, which is 108 degrees.
			long categoriesSize = 0;
			for (long mSize : mList) {
				categoriesSize += mSize;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_OTHER;
			msg.obj = totalSize - availableSize - categoriesSize;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Drops messages that arrive after the fragment is detached, because its views and
		// resources are then unusable.
		if (isAdded()) {
			switch (msg.what) {
			case MSG_IMAGE:
				imageSize = (Long) msg.obj;
				mImageView.setText(CommonUtil.formatSize(imageSize));
				checkFatchDone(imageSize);
				break;
			case MSG_VIDEO:
				videoSize = (Long) msg.obj;
				mVideoView.setText(CommonUtil.formatSize(videoSize));
				checkFatchDone(videoSize);
				break;
			case MSG_MUSIC:
				musicSize = (Long) msg.obj;
				mMusicView.setText(CommonUtil.formatSize(musicSize));
				checkFatchDone(musicSize);
				break;
			case MSG_DOCUMENT:
				docSize = (Long) msg.obj;
				mDocumentView.setText(CommonUtil.formatSize(docSize));
				checkFatchDone(docSize);
				break;
			case MSG_APP:
				appSize = (Long) msg.obj;
				mAppView.setText(CommonUtil.formatSize(appSize));
				checkFatchDone(appSize);
				break;
			case MSG_APK:
				apkSize = (Long) msg.obj;
				mApkView.setText(CommonUtil.formatSize(apkSize));
				checkFatchDone(apkSize);
				break;
			// This result is not passed to checkFatchDone, so mList stays at six. The chart gets
			// its data only here, after all the degrees are built.
			case MSG_OTHER:

				otherSize = (Long) msg.obj;
				mOtherView.setText(CommonUtil.formatSize(otherSize));
				if (mCustomCircle != null)
					mCustomCircle.setChart(mListColor, mListDegree);
				break;
			case MSG_AVAILABLE:
				// Runs in the handler rather than the pool, and sets the totals that the degree
				// math divides by.
				long[] storage = InfosDataHelper.getInstance()
						.getSdcardStorageSize();
				if (storage != null && storage.length >= 2) {
					totalSize = storage[0];
					availableSize = storage[1];
				}
				String available = CommonUtil.formatSize(availableSize);
				String total = CommonUtil.formatSize(totalSize);
				mAvaiableView.setText(available);
				// Shows the free share as a truncated whole percent, so 250 free of 1000 shows 25.
				int percent = (int) (availableSize * 100 / totalSize);
				mPercentView.setText(String.valueOf(percent));
				String percentDec = getString(R.string.total_available,
						available, total);
				mPercentDecView.setText(percentDec);
				int availableDegree = (int) (availableSize * 360 / totalSize);
				// Counts the free arc as used, so the later other arc leaves room for it.
				fromDegree = fromDegree + availableDegree;
				break;
			}
		}
	}
}
