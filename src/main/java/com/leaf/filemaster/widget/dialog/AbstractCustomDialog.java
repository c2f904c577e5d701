/*
 * Base for the app's dialogs: each subclass supplies one content view through getCustomView, and
 * onCreate wraps it in a centred, full-width container on a transparent window, so only the
 * subclass layout's own background shows.
 */
package com.leaf.filemaster.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.leaf.filemaster.R;

public abstract class AbstractCustomDialog extends Dialog {

    /**
     * Theme used by the one-argument constructor.
     */
    private static int thisTheme = R.style.DialogNoTitle;

    public AbstractCustomDialog(Context context) {
        this(context, thisTheme);
    }

    public AbstractCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract View getCustomView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        RelativeLayout container = new RelativeLayout(getContext());
        // The view is built here rather than in the constructor, so subclass fields assigned after
        // super(context) are already set when getCustomView runs.
        View view = getCustomView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(view, layoutParams);
        container.setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
