/*
 * Gives subclasses a handler that delivers messages to handlerMessage through a weak reference to
 * the fragment. The handler is created in onCreate, and its queue is emptied in onDestroyView.
 * Messages still pending when the view is torn down are therefore never delivered.
 */
package com.leaf.filemaster.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * a BaseFragment
 */
public abstract class BaseFragment extends Fragment {

    protected MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending message and callback, whatever its code.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    protected abstract void handlerMessage(Message msg);

    public class MyHandler extends Handler {
        private WeakReference<BaseFragment> mFragment;

        public MyHandler(BaseFragment baseFragment) {
            mFragment = new WeakReference<>(baseFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mFragment != null && mFragment.get() != null) {
                mFragment.get().handlerMessage(msg);
            }
        }
    }

}
