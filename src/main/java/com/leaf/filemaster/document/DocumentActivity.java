/*
 * Hosts the document list screen: it sets its title from a string resource, passes the launching
 * intent's extras to a DocumentFragment it opens, and leaves sorting to that fragment. The back
 * key is offered to the fragment first, so an active multi-selection is cleared before the
 * activity handles back itself.
 */
package com.leaf.filemaster.document;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class DocumentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            // getExtras returns null when the intent carries no extras, so args can still end up
            // null despite the empty Bundle above.
            args = intent.getExtras();
        }
        openFragment(DocumentFragment.class, args, DocumentFragment.class.getName(), false);
    }

    private void setToolbar() {
        setTitle(getString(R.string.home_document));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case R.id.menu_sort:
                // Sorting is handled by DocumentFragment
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null && fragment instanceof DocumentFragment) {
                // True means the fragment has just closed its selection bar, so the back press is
                // consumed and the activity stays open.
                if (((DocumentFragment) fragment).onBackPressed()) return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
