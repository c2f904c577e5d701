/*
 * Shows the loading_progress_dialog layout as a modal spinner through the shared dialog base;
 * FileDeletedDialog's delete task shows it before its work and dismisses it afterwards.
 */
package com.leaf.filemaster.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.leaf.filemaster.R;

public class CircularProgressDialog extends AbstractCustomDialog {

    private  Context context;

    public CircularProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View getCustomView() {

        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.loading_progress_dialog, null);
        // The base class replaces these parameters when it adds the view with its own
        // RelativeLayout parameters.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return v;
    }
}
