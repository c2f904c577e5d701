/*
 * Hosts ImageHomeFragment, passing it the launching intent's extras, and builds a toolbar with a
 * back button and a custom Edit/Cancel label. The pager reports the current page through
 * setOnPageChanged and the active page fragment through setSelectedFragment. Edit toggles and the
 * back key reach ImageAllFragment only while position equals TYPE_TO_FRAGMENT_ALL_IMAGES.
 * updateEditStatus lets callers set the label without starting an edit action.
 */
package com.leaf.filemaster.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class ImageHomeActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "ImageHomeActivity";
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;

    private TextView mEditView;
    private Fragment mFragment;
    private View mToolView;
    /**
     * Starts at 0, so edit and back are not forwarded until a page change reports the all-photos
     * page.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // With no intent the fragment receives an empty bundle; otherwise it receives the intent's
        // extras.
        if (intent != null) {
            bundle = intent.getExtras();
        }
        setToolbar();
        openFragment(ImageHomeFragment.class, bundle, ImageHomeFragment.class.getName(), false);
    }

    /**
     * Left empty; the toolbar is built by setToolbar, called from onCreate.
     */
    @Override
    public void initToolBar() {
    }

    private void setToolbar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.navigation_icon_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.hideOverflowMenu();
        toolBar.setVisibility(View.VISIBLE);
        // Inflated without a parent because it is attached to the toolbar by addView at the end of
        // this method.
        mToolView = getLayoutInflater().inflate(R.layout.toolbar_custom_images, null);
        mEditView =  (TextView) mToolView.findViewById(R.id.edit);
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editStr = getString(R.string.edit);
                // The label text is the edit state: reading Edit means tapping enters edit mode
                // and shows Cancel; anything else reverts to Edit and leaves edit mode.
                if(editStr.equals(mEditView.getText().toString())){
                    mEditView.setText(getString(R.string.cancel));
                    goEditAction(true);
                }else{
                    mEditView.setText(editStr);
                    goEditAction(false);
                }
            }
        });
        toolBar.addView(mToolView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the all-photos page is current, its fragment is an
        // ImageAllFragment, and that fragment's onBackPressed returns true; otherwise default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && position == ImageHomeFragment.TYPE_TO_FRAGMENT_ALL_IMAGES
                && mFragment!= null && mFragment instanceof ImageAllFragment
                && ((ImageAllFragment)mFragment).onBackPressed()
                ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fragment that edit and back are forwarded to; its type is checked before each use.
     */
    public void setSelectedFragment(Fragment fragment){
        mFragment = fragment;
    }

    /**
     * E.g. position 1 shows the Edit label and position 0, the albums page, hides it.
     */
    public void setOnPageChanged(int mPosition){
        position = mPosition;
        if(position == ImageHomeFragment.TYPE_TO_FRAGMENT_ALL_IMAGES){
            if(mEditView != null){
                mEditView.setVisibility(View.VISIBLE);
            }
        }else{
            if(mEditView != null){
                mEditView.setVisibility(View.GONE);
            }
        }
    }

    private void goEditAction(boolean isEdit){
        if(position == ImageHomeFragment.TYPE_TO_FRAGMENT_ALL_IMAGES && mFragment!= null && mFragment instanceof ImageAllFragment){
            ((ImageAllFragment)mFragment).setEditAction(isEdit);
        }
    }

    /**
     * Only updates the label text; unlike a tap, it does not call goEditAction.
     */
    public void updateEditStatus(boolean isEdit){
        if(mEditView != null){
            if(isEdit){
                mEditView.setText(getString(R.string.cancel));
            }else{
                mEditView.setText(getString(R.string.edit));
            }
        }
    }
}
