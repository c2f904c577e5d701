/*
 * Adds a left navigation drawer with home, infos and feedback entries, plus back-button handling,
 * on top of BaseActivity. onCreate starts the analytics session and builds the drawer list. Each
 * DrawerBean carries its own click listener. The activity, registered as every row's listener,
 * closes the drawer and runs it. updateData moves the selection, and DrawAdapter shows it as a row
 * background. onBackPressed pops the fragment back stack first, then returns to the home pager,
 * then asks for a second press within four seconds before exiting.
 */
package com.leaf.filemaster.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.leaf.filemaster.R;
import com.leaf.filemaster.infos.InfosViewPageFragment;
import com.leaf.filemaster.main.ViewPageFragment;
import com.leaf.filemaster.main.bean.DrawerBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseDrawerActivity  extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BaseDrawerActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private ListView mListView;
    private DrawAdapter mAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Tracks only opens and closes made through openSlide and closeSlide.
     */
    private boolean isDrawOpen = false;
    /**
     * DrawAdapter holds this same list instance, so changes made by updateData appear after
     * notifyDataSetChanged.
     */
    private List<DrawerBean> list = null;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long backPressedTime = 0;
    /**
     * used for OnClick
     */
    public interface SideDrawerMenuClickListener {
        void onClick(View view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics session opened here is closed in onStop.
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.onStartSession(this);
        initDrawer();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_base_drawer_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;
        switch (id) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void initDrawer() {

        mListView = (ListView) findViewById(R.id.left_drawer);
        View headerView = getHeader();
        if (headerView != null) {
            // Added before setAdapter, the header takes list position 0, ahead of the three
            // entries.
            mListView.addHeaderView(headerView);
        }
        list = new ArrayList<>();
        getDrawerData();
        // The adapter gets the list filled just above, not a copy.
        mAdapter = new DrawAdapter(list);
        mListView.setAdapter(mAdapter);
    }

    private View getHeader() {
        View view = getLayoutInflater().inflate(R.layout.home_drawer_header, null);
        return view;
    }



    @Override
    public void initToolBar() {
        // drawerLayout is assigned only here, so openSlide and closeSlide work only after
        // initToolBar has run.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        super.initToolBar();
        toolBar.setNavigationIcon(R.drawable.toolbar_slide);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSlide();
            }
        });



    }

    /**
     * Called when a list item is clicked.
     */
    @Override
    public void onClick(View v) {
        // getView tags each row's inner layout with its DrawerBean; a view without that tag does
        // nothing.
        DrawerBean bean = (DrawerBean) v.getTag();
        if (bean != null && bean.onClickListener != null) {
            closeSlide();
            // The listener gets a null view; none of the three listeners reads its argument.
            bean.onClickListener.onClick(null);
        }
    }

    /**
     * the content in left slide
     */
    private void getDrawerData() {
        // Only home starts selected; each entry's listener first moves the selection to itself and
        // then acts.
        final DrawerBean homeBean = new DrawerBean(getString(R.string.home));
        homeBean.iconRes = R.drawable.icon_home_normal;
        homeBean.isSelected = true;
        homeBean.onClickListener = new SideDrawerMenuClickListener() {
            @Override
            public void onClick(View view) {
                updateData(homeBean);
                openFragment(ViewPageFragment.class, null, ViewPageFragment.class.getName(), false);
            }
        };

        final DrawerBean infosBean = new DrawerBean(getString(R.string.infos));
        infosBean.iconRes = R.drawable.device_about_icon;
        infosBean.isSelected = false;
        infosBean.onClickListener = new SideDrawerMenuClickListener() {
            @Override
            public void onClick(View view) {
                updateData(infosBean);
                openFragment(InfosViewPageFragment.class, null, InfosViewPageFragment.class.getName(), false);
            }
        };


        final DrawerBean feedbackBean = new DrawerBean(getString(R.string.feedback));
        feedbackBean.iconRes = R.drawable.drawer_feedback_icon;
        feedbackBean.isSelected = false;
        feedbackBean.onClickListener = new SideDrawerMenuClickListener() {
            @Override
            public void onClick(View view) {
                updateData(feedbackBean);
                // Feedback also becomes the selected row, though it opens a mail chooser rather
                // than a fragment.
                sendMailByIntent();
            }
        };


        list.add(homeBean);
        list.add(infosBean);
        list.add(feedbackBean);

    }

    public int sendMailByIntent(){
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String reciver[]={"feedback@mail.example"};
        // The body opens with the device model, package name and version code, such as a model,
        // then com.leaf.filemaster, then 12, then a colon and newline.
        String mybody= Build.MODEL+" "+getPackageName()+" "+pInfo.versionCode+" : \n";
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("plain/text");
        myIntent.putExtra(Intent.EXTRA_EMAIL,reciver);
        myIntent.putExtra(Intent.EXTRA_TEXT,mybody);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
        startActivity(Intent.createChooser(myIntent, getString(R.string.email_us)));
        return 1;
    }


    /**
     * used for update List,marks what you select.
     *
     * @param drawerBean
     */
    private void updateData(DrawerBean drawerBean) {
        if (list != null) {
            Iterator<DrawerBean> iterators = list.iterator();
            while (iterators.hasNext()) {
                DrawerBean bean = iterators.next();
                // The bean equal to the argument is selected and every other bean is cleared, so
                // one selection remains after each call.
                if (bean.equals(drawerBean)) {
                    bean.isSelected = true;
                    continue;
                }

                bean.isSelected = false;
            }
        }

        // Redraws the rows so getView applies the new backgrounds.
        mAdapter.notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView nameView;
        ImageView iconView;
        LinearLayout layout;
    }

    /**
     * Draws each DrawerBean as a row, recycling views through ViewHolder and showing the selected
     * bean with a different background.
     */
    public class DrawAdapter extends BaseAdapter {
        private List<DrawerBean> list;

        public DrawAdapter(List<DrawerBean> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null && position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; rows are identified by their bean tag, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_item_slide, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.slide_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.slide_icon);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click is set on the row's inner layout rather than through the ListView, so
            // onClick receives the view that carries the bean tag; it is set again on every bind,
            // new or recycled.
            holder.layout.setOnClickListener(BaseDrawerActivity.this);

            DrawerBean drawerBean = list.get(position);
            if (drawerBean.isSelected) {
                holder.layout.setBackgroundResource(R.color.list_default_bg);
            } else {
                holder.layout.setBackgroundResource(R.drawable.home_color_header_bg);
            }
            holder.layout.setTag(drawerBean);
            holder.nameView.setText(drawerBean.name);
            holder.iconView.setImageResource(drawerBean.iconRes);
            return convertView;
        }
    }

    public void openSlide() {
        isDrawOpen = true;
        drawerLayout.openDrawer(Gravity.START );
    }


    public void closeSlide() {
        isDrawOpen = false;
        drawerLayout.closeDrawer(Gravity.START);
    }


    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            return;
        } else if (fm.getBackStackEntryCount() == 0) {
            // Only the task's root activity returns to home or asks for confirmation; any other
            // instance finishes.
            if (isTaskRoot()) {
                Fragment fragment = fm.findFragmentById(R.id.content_frame);
                // Compares class names, so any fragment in content_frame other than the home pager
                // is replaced by it first.
                if (fragment != null && !fragment.getClass().getName().equals(ViewPageFragment.class.getName())) {
                    openFragment(ViewPageFragment.class, null, ViewPageFragment.class.getName(), false);
                    return;
                }

                long t = System.currentTimeMillis();
                // A press within four seconds of the hint falls through to super.onBackPressed and
                // exits: presses at 0 s and 3 s exit, while presses at 0 s and 5 s show the hint
                // twice.
                if (t - backPressedTime > (4 * DateUtils.SECOND_IN_MILLIS)) {
                    backPressedTime = t;
                    Toast.makeText(this, getString(R.string.press_back_exit), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onCreate.
        FlurryAgent.onEndSession(this);
    }
}
