/*
 * Shows a two-column list of info rows, device or battery, chosen by the TYPE_INFOS argument.
 * onActivityCreated reads that argument and, if it is present, registers a battery broadcast
 * receiver, attaches the adapter and starts a background load through InfosDataHelper. The loaded
 * list travels back through MHandler to handleMessage, which hands it to the adapter on the main
 * thread. On the battery tab each battery or power broadcast repeats the load, and onDestroyView
 * unregisters the receiver.
 */
package com.leaf.filemaster.infos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.infos.bean.InfoBean;
import com.leaf.filemaster.infos.helper.InfosDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InfosFragment extends Fragment {

    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_BATTERY = 1;

    public static final String TYPE_INFOS = "TYPE_INFOS";

    /**
     * Defaults to device info when no argument bundle or key is given.
     */
    private int infosType = TYPE_DEVICE;

    private static final String TAG = "InfosFragment";

    private static final int MESSAGE_REFRESH_INFOS = 1;

    private List<InfoBean> mList = null;

    private ListView mListView;
    private InfosAdapter mAdatper;

    private BatteryReceiver bReceiver;

    private InfosDataHelper mInfosDataHelper;

    private Handler mHandler = new MHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_infos, container, false);

        initView(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mInfosDataHelper = InfosDataHelper.getInstance();

        // Without arguments nothing is registered or loaded and the list stays empty; bReceiver
        // then remains null, which onDestroyView checks.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            infosType = bundle.getInt(TYPE_INFOS, TYPE_DEVICE);
            initData(infosType);
        }

    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
    }

    private void initData(int index) {

        // Every tab registers the receiver, but onReceive reloads only for TYPE_BATTERY.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets it right after
        // registering.
        bReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        getActivity().registerReceiver(bReceiver, intentFilter);

        // The adapter must exist before getInfosData starts, because the handler message calls
        // setData on it.
        mAdatper = new InfosAdapter();
        mListView.setAdapter(mAdatper);

        getInfosData(index);

    }

    private void getInfosData(final int index) {

        // Captured on the main thread; getActivity returns null when the fragment is not attached,
        // and in that case the worker sends nothing.
        final Context context = getActivity();

        mList = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    // Runs off the main thread, and each call starts a new thread, so several
                    // loads may be in flight and the last message delivered wins.
                    List<InfoBean> list = mInfosDataHelper.getInfosData(index);
                    mList = list;
                    // The list is handed to the UI thread through the handler
                    Message msg = mHandler.obtainMessage();
                    msg.obj = list;
                    msg.what = MESSAGE_REFRESH_INFOS;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated registers the receiver again for the next view.
        if (bReceiver != null) {
            getActivity().unregisterReceiver(bReceiver);
        }
    }

    public void handleMessage(Message msg) {
        // A load may finish after the fragment was removed, so the result is dropped unless the
        // fragment is still added.
        if (isAdded()) {
            switch (msg.what) {
                case MESSAGE_REFRESH_INFOS:
                    List<InfoBean> list = (List<InfoBean>) msg.obj;
                    mAdatper.setData(list);
                    break;
            }
        }
    }

    private class InfosAdapter extends BaseAdapter {

        private List<InfoBean> list;

        InfosAdapter() {
        }

        @Override
        public int getCount() {
            // Shows zero rows until the first result arrives.
            return list != null ? list.size() : 0;
        }

        public void setData(List<InfoBean> data) {
            list = data;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return (position < list.size()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // New rows inflate the layout once and keep their two TextViews in a ViewHolder tag,
            // and recycled rows reuse them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater(null).inflate(
                        R.layout.fragment_infos_list_item, null);

                viewHolder.keyView = (TextView) convertView
                        .findViewById(R.id.item_key);
                viewHolder.valueView = (TextView) convertView
                        .findViewById(R.id.item_value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            InfoBean infoBean = list.get(position);

            viewHolder.keyView.setText(infoBean.key);
            viewHolder.valueView.setText(infoBean.value);

            return convertView;
        }

    }

    static class ViewHolder {
        private TextView keyView;
        private TextView valueView;
    }

    /**
     * Static with a weak reference so that a queued message does not keep a destroyed fragment
     * alive; if the fragment was collected, the message is ignored.
     */
    private static class MHandler extends Handler {
        private WeakReference<InfosFragment> fragment;

        public MHandler(InfosFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the outer fragment's current type, so device tabs ignore battery events.
            if (infosType == TYPE_BATTERY) {
                getInfosData(TYPE_BATTERY);
            }
        }
    }

}
