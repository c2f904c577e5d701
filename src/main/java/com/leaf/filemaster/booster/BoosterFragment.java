/*
 * Lists the running app processes with their memory use and lets the user kill their background
 * processes. onActivityCreated gets the BoosterHelper and calls initData. initData resets the list
 * and adapter and starts ScanAppsTask, a thread that reads the running processes and posts one
 * AppBean per process to MHandler. On the main thread, handleMessage drops packages it has already
 * seen, appends the new ones to the adapter, and updates the header with the app count and total
 * memory. The boost button kills the listed packages and then runs initData again.
 */
package com.leaf.filemaster.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.booster.bean.AppBean;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.UiUtil;
import com.leaf.filemaster.widget.material.MaterialRippleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoosterFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "BoosterFragment";
	private ListView mListView;
	private TextView runningNumView;
	private TextView releaseTotalSizeView;
	private LinearLayout headLayout;
	private MaterialRippleButton boostBnt;
	private AppsAdapter mAdapter;
	private List<AppBean> appsList = null;
	/**
	 * Start delay in milliseconds for the next row's slide-in animation. It grows by 60 for each
	 * animated row and goes back to 0 on every scroll callback.
	 */
	private int offsetTime = 0;
	/**
	 * Number of rows visible at the last onScroll. Only positions below this count animate.
	 */
	private int visibleViewCount = 0;

	/**
	 * The handler holds the fragment through a weak reference, so a queued message does not keep a
	 * destroyed fragment reachable.
	 */
	private Handler mHandler = new MHandler(this);
	/**
	 * Hash codes of package names already listed, used to drop repeats. Two different names with
	 * equal hash codes are also treated as the same package.
	 */
	Set<Integer> set = new HashSet<Integer>();
	/**
	 * Sum of the listed apps' PSS in kB. It is multiplied by 1024 before formatting, which expects
	 * bytes.
	 */
	private long releaseTotalSize;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_booster, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The helper is fetched once and kept for later boosts.
		if(mBoosterHelper==null){
			mBoosterHelper = BoosterHelper.getInstance(getActivity());
		}
		initData();
	}

	/*************************************************************************
	 * 
	 * description：init view
	 * 
	 **************************************************************************/

	protected BoosterHelper mBoosterHelper;
	private void initView(View root) {
		mListView = (ListView) root.findViewById(R.id.listview);
		View headerView = getHeaderView();
		if (headerView != null) {
			mListView.addHeaderView(headerView);
		}
		boostBnt = (MaterialRippleButton) root.findViewById(R.id.boost_bnt);
		boostBnt.setOnClickListener(this);

		runningNumView = (TextView) root.findViewById(R.id.running_num);
		releaseTotalSizeView = (TextView) root.findViewById(R.id.total_release_size);
		
		headLayout = (LinearLayout) root.findViewById(R.id.head_layout);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Resetting the delay here means the next rows to animate start counting again
				// from 60 ms.
				offsetTime = 0;
				visibleViewCount = visibleItemCount;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "setOnItemClickListener");
			}
		});
	}

	private void setViewHeight(View view, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.height = height;
	}

	private View getHeaderView() {
		return getLayoutInflater(null).inflate(
				R.layout.fragment_empty_header, null);
	}

	/*************************************************************************
	 * 
	 * description：init data
	 * 
	 **************************************************************************/

	private void initData() {
		// Each call creates a fresh list and a fresh adapter. That also clears the adapter's
		// record of rows that have already animated, so rows slide in again after a boost.
		appsList = new ArrayList<AppBean>();
		mAdapter = new AppsAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		getAppsData();
	}

	private void getAppsData() {
		ScanAppsTask scanAppsTask = new ScanAppsTask();
		scanAppsTask.start();
	}

	/*************************************************************************
	 * 
	 * description： handler
	 * 
	 **************************************************************************/
	private static class MHandler extends Handler {

		private WeakReference<BoosterFragment> fragment;

		public MHandler(BoosterFragment fragment) {
			this.fragment = new WeakReference<BoosterFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment.get() != null) {
				fragment.get().handleMessage(msg);
			}

		}
	}

	/*************************************************************************
	 * 
	 * description： onClick
	 * 
	 **************************************************************************/

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		switch (viewId) {
		case R.id.boost_bnt:
			// Kills the listed apps' background processes, then reads what still runs.
			ArrayList<String> packages = new ArrayList<String>();
			// Takes the packages shown at the moment of the tap.
			for (AppBean bean : appsList) {
				packages.add(bean.packageName);
			}
			mBoosterHelper.startKillBgProcesses(packages);
			initData();
			break;
		}
	}

	private class ScanAppsTask extends Thread {
		@Override
		public void run() {
			// The scan starts only if the fragment is still attached when the thread begins to
			// run.
			if (BoosterFragment.this.isAdded()) {
				getRunningAppMemory(getActivity());
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	// Slides the item in from the right edge after the given delay.
	private void itemAnimator(View view, int x, int offTime) {
		// The row moves from x pixels to the right back to 0. The adapter passes the screen width,
		// so the row starts just off screen.
		TranslateAnimation animation = new TranslateAnimation(x, 0, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(offTime);
		view.startAnimation(animation);
	}

	private class AppsAdapter extends BaseAdapter {

		private List<AppBean> appsList;
		private Context context;
		private PackageManager pm;
		private int size[];
		private int width;
		/**
		 * Positions that have already played their slide-in, so that recycled rows do not animate
		 * again.
		 */
		HashMap<Integer, Boolean> isFrist;

		public AppsAdapter(Context context) {
			this.context = context;
			pm = context.getPackageManager();
			size = UiUtil.getScreenSize();
			width = size[0];
			isFrist = new HashMap<Integer, Boolean>();
		}

		@Override
		public int getCount() {
			return appsList != null ? appsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null while the list is empty.
			return appsList != null && appsList.size() > 0 ? appsList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setData(List<AppBean> data) {
			appsList = data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater(null)
						.inflate(R.layout.fragment_booster_list_item, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.app_title);
				viewHolder.size = (TextView) convertView
						.findViewById(R.id.app_size);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// For example, with 5 visible rows and offsetTime at 0, positions 0 to 4 start after
			// 60, 120, 180, 240 and 300 ms. Positions at or beyond the visible count never
			// animate.
			if (!isFrist.containsKey(position)
					&& visibleViewCount > position) {
				offsetTime += 60;
				itemAnimator(convertView, width, offsetTime);
				isFrist.put(position, true);
			}

			AppBean bean = appsList.get(position);
			viewHolder.title.setText(bean.name);
			viewHolder.size.setText(CommonUtil
					.formatSize(context, bean.memorySize*1024));

	
			// With an empty package name the icon is left unchanged, so a recycled row keeps its
			// old icon.
			if (!TextUtils.isEmpty(bean.packageName)) {
				try {
					Drawable drawable = pm
							.getApplicationIcon(bean.packageName);
					viewHolder.icon.setImageDrawable(drawable);
				} catch (PackageManager.NameNotFoundException e) {
					// A package that is no longer installed gets the default APK icon.
					viewHolder.icon
							.setImageResource(R.drawable.thumb_home_apk_icon);
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView size;
	}

	public void getRunningAppMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// The seen-packages set and the total are cleared here on the scan thread before the scan
		// begins.
		if (set != null) {
			set.clear();
		}
		releaseTotalSize = 0;
		
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			String processName = p.processName;
			String pkgNameList[] = p.pkgList;
			// A process with no package names is skipped; the rest of the list is still read.
			if ((pkgNameList == null) || (pkgNameList.length <= 0))
				continue;

			PackageInfo pkgInfo = null;
			try {
				// Only a process's first package is used for its label, icon and package name.
				pkgInfo = context.getPackageManager().getPackageInfo(
						pkgNameList[0], 0);
				if (pkgInfo != null) {
					int pid = p.pid;
					int pids[] = new int[1];

					pids[0] = pid;
					// One pid is passed in, so memoryInfo[0] holds that process's figures.
					Debug.MemoryInfo memoryInfo[] = am
							.getProcessMemoryInfo(pids);

					AppBean apkBean = new AppBean();
					apkBean.name = pkgInfo.applicationInfo.loadLabel(
							context.getPackageManager()).toString();
					apkBean.memorySize = memoryInfo[0].getTotalPss();
					apkBean.packageName = pkgInfo.packageName;

					// Each bean is posted as message 0, so the list and the views are changed only
					// on the main thread.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = apkBean;
					mHandler.sendMessage(msg);

					Log.d("devlog", " devlog process list ------ : "
							+ processName + "  pid: " + pid
							+ "  memoryInfos: " + memoryInfo[0].getTotalPss());

				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called by MHandler on the main thread. Messages are ignored once the fragment is detached.
	 */
	public void handleMessage(Message msg) {
		if (isAdded()) {
			switch (msg.what) {
			case 0:
				if (appsList == null) {
					appsList = new ArrayList<AppBean>();
				}

				AppBean appBean = (AppBean) msg.obj;
				int hash = appBean.packageName.hashCode();
				// For example, if two processes belong to one package, the second message finds
				// that hash already in the set. It is neither listed nor added to the total.
				if (set.contains(hash)) {
				} else {
					set.add(hash);
					appsList.add(appBean);
					mAdapter.setData(appsList);
					
					releaseTotalSize += appBean.memorySize;
					refreshHead(appsList.size(),releaseTotalSize);
				}

				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				break;

			}
		}
	}
	
	private void refreshHead(int num, long totalSize){
		if(runningNumView!=null)
			runningNumView.setText(String.valueOf(num));
		
		if(releaseTotalSizeView!=null)
			releaseTotalSizeView.setText(CommonUtil.formatSize(getActivity(), totalSize*1024));
	}
}
