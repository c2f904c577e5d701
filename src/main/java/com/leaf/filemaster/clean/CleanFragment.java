/*
 * Fragment for the clean screen that inflates its layout and wires two test labels whose taps only
 * write debug log lines. Once the hosting activity exists, it fetches the process-wide
 * CleanHelper, so the helper is available from onActivityCreated onward and not during
 * onCreateView.
 */
package com.leaf.filemaster.clean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leaf.filemaster.R;

public class CleanFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "CleanFragment";

    protected CleanHelper mCleanHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clean, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched lazily and only once per fragment instance; CleanHelper.getInstance returns the
        // same shared object on every call, so a recreated fragment gets the same helper.
        if (mCleanHelper == null) {
            mCleanHelper = CleanHelper.getInstance(getActivity());
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Must run inside onCreateView, before the root view is returned, because it looks both labels
     * up in that freshly inflated tree.
     */
    private void initView(View rootView) {
        testView = (TextView) rootView.findViewById(R.id.clean_test);
        testView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "TEST VIEW  ON CLICK");
            }
        });

        testView1 = (TextView) rootView.findViewById(R.id.clean_test_1);
        testView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "TEST VIEW  ON CLICK testView1");
            }
        });

    }

    /**
     * Assigned in initView; they stay null until onCreateView has run.
     */
    private TextView testView;
    private TextView testView1;
}
