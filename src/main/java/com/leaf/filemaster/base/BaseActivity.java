package com.leaf.filemaster.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.leaf.filemaster.R;

/**
 * A screen of a toolbar over a content frame that shows one fragment at a time. The toolbar is
 * the support action bar, so setTitle reaches it, and its back arrow finishes the screen.
 */
public class BaseActivity extends AppCompatActivity {

    public Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        initToolBar();
    }

    /**
     * The layout, which holds a Toolbar "toolbar" and a frame "content_frame".
     */
    protected int getContentLayout() {
        return R.layout.activity_base_layout;
    }

    public void initToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitleTextColor(getResources().getColor(R.color.white));
        toolBar.setNavigationIcon(R.drawable.navigation_icon_back);
        // setSupportActionBar installs its own navigation handling, so the custom click listener
        // has to be set after it.
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reuses the fragment already registered under the tag, unless it is being removed. Otherwise
     * it creates a new instance of clazz with args.
     */
    public void openFragment(Class<? extends Fragment> clazz, Bundle args, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null || fragment.isRemoving()) {
            fragment = Fragment.instantiate(this, clazz.getName(), args);
        }

        openFragment(fragment, tag, addToBackStack);
    }

    public void openFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag is what the class-based openFragment looks up, so reopening the same screen
        // reuses its fragment.
        ft.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry name is made unique by the current time in milliseconds.
            ft.addToBackStack("F#" + System.currentTimeMillis());
        }
        // Allows the commit after onSaveInstanceState without an IllegalStateException. The change
        // can be lost if the state is restored.
        ft.commitAllowingStateLoss();
    }
}
