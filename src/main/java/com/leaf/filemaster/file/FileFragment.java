/*
 * Shows a browsable list of the device's storage in a fragment and sends taps, the back key and a
 * bottom action bar to a shared FileManager and EventHandler pair. onCreateView inflates the
 * layout and binds the views. onActivityCreated then gathers the storage roots into parallel title
 * and path lists and sets up the header. When external storage is available it also builds the
 * FileManager, the EventHandler and its TableRow adapter, and wires the action buttons. Tapping a
 * folder opens it, tapping a file starts a view intent chosen by its extension, and a zip can be
 * extracted in place or into a folder picked later. The back key leaves multi-select first, then
 * goes up one level until a root is reached; inner dialogs create, rename or describe files
 * through the same fileManager and mHandler.
 */
package com.leaf.filemaster.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.filemaster.R;
import com.leaf.filemaster.file.helper.EventHandler;
import com.leaf.filemaster.file.helper.ExternalStorage;
import com.leaf.filemaster.file.helper.FileManager;
import com.leaf.filemaster.main.HomeActivity;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.utility.UiUtil;
import com.leaf.filemaster.widget.dialog.AbstractCustomDialog;
import com.leaf.filemaster.widget.local.LocaleListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件
 */
public class FileFragment extends Fragment implements SensorEventListener, View.OnClickListener {


    /**
     * Argument key read in initViews. When it is true, backDir treats "/" as the top level instead
     * of the external storage directory.
     */
    public static final String OPEN_SYSTEM_ROOT_DIR = "open_system_root_dir";


    private static final String TAG = FileFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private LocaleListView mAppsListView;
    private ImageButton mFloatingImage;
    /**
     * Set when the user picks "Extract to..." on a zip. While it is set, the paste bar's action
     * button extracts mZippedTarget instead of pasting copied or moved files. The copy, move and
     * cancel buttons clear it.
     */
    private boolean mHoldingZip = false;
    /**
     * List scroll position captured at the last scroll-state change. onScroll measures each new
     * position against it to decide whether the floating button should slide away or come back.
     */
    private int lastScrollYDis = 0;
    /**
     * True while the floating create button is translated off screen. It keeps the slide animation
     * from restarting on every onScroll callback.
     */
    private boolean showCreation = false;
    // File Listing Stuff
    private RelativeLayout file_path_layout;
    private LinearLayout sdcard_select_layout;
    private RelativeLayout file_back_layout;
    private FileManager fileManager;
    private TextView mDetailLabel;
    private TextView sdcard_path;
    private TextView no_file_tv;
    private LinearLayout shareLayout;
    private LinearLayout deleteBnt;
    private LinearLayout copyBnt;
    private LinearLayout moreLayout;
    private LinearLayout copyLayout;
    private LinearLayout moveBnt;
    private LinearLayout actionLayout;
    private LinearLayout cancelLayout;
    /**
     * Adapter shared by the list view and mHandler, so directory updates made through the handler
     * appear in this list.
     */
    private EventHandler.TableRow mTable;
    /**
     * Full path of the zip chosen for extraction. It is captured when the zip is tapped, so it
     * stays the same while the user browses to a different target folder.
     */
    private String mZippedTarget;
    private EventHandler mHandler;
    private File sdCard;
    private File externalSdCard;
    /**
     * Copied from the OPEN_SYSTEM_ROOT_DIR argument; it is false when no arguments were passed.
     */
    private boolean isOpenSystemRoot = false;


    /**
     * Assigned in onActivityCreated, which runs before onResume. This ordering lets onResume
     * register the listener without a null manager.
     */
    SensorManager mSensorManager;
    Sensor mSensor;

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_layout,
                container, false);
        // Views must be bound here because onActivityCreated, which runs afterwards, reads them to
        // wire listeners and fill the header.
        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        //必须要用 Activity instanceof ,不然容易报错
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setSelectedFragment(this);
        }
        // FileActivity and FileManagerActivity hand the back key to this listener.
        KeyDownHelper.getInstance().setOnKeyDownListener(new KeyDownHelper.OnKeyDownListener() {
            @Override
            public boolean onKeyDown() {
                // The back press is passed to backDir, whose result reports whether this fragment
                // acted on it (left multi-select or went up a folder).
                return backDir();
            }
        });

    }

    private void initViews(View v) {
        // getArguments() can be null when the fragment was created without a bundle, so the null
        // check comes first and the flag falls back to false.
        isOpenSystemRoot = getArguments() != null && getArguments().getBoolean(OPEN_SYSTEM_ROOT_DIR, false);
        mAppsListView = (LocaleListView) v.findViewById(R.id.select_file_lv);
        mFloatingImage = (ImageButton) v.findViewById(R.id.file_creation_floating);
        mFloatingImage.setOnClickListener(this);

        file_path_layout = (RelativeLayout) v.findViewById(R.id.file_path_layout);
        sdcard_select_layout = (LinearLayout) v.findViewById(R.id.sdcard_select_layout);
        file_back_layout = (RelativeLayout) v.findViewById(R.id.file_back_layout);
        moreLayout = (LinearLayout) v.findViewById(R.id.hidden_overflow);
        copyLayout = (LinearLayout) v.findViewById(R.id.operation_copy_layout);
        iv_popu = (ImageView) v.findViewById(R.id.iv_popu);
        mDetailLabel = (TextView) v.findViewById(R.id.detail_label);
        sdcard_path = (TextView) v.findViewById(R.id.sdcard_path);
        no_file_tv = (TextView) v.findViewById(R.id.no_file_tv);
        shareLayout = (LinearLayout) v.findViewById(R.id.hidden_share);
        deleteBnt = (LinearLayout) v.findViewById(R.id.hidden_delete);
        copyBnt = (LinearLayout) v.findViewById(R.id.hidden_copy);
        moveBnt = (LinearLayout) v.findViewById(R.id.hidden_move);

        actionLayout = (LinearLayout) v.findViewById(R.id.operation_action);
        cancelLayout = (LinearLayout) v.findViewById(R.id.operation_cancel);

        // Hides the floating create button when the list scrolls one way and brings it back when
        // it scrolls the other way, using a dead zone of 100 units.
        mAppsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Resetting the baseline at each state change means the next onScroll distance is
                // measured from where the last gesture began or ended.
                lastScrollYDis = mAppsListView.getScroll();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAppsListView != null && mAppsListView.getChildCount() > 0) {

                    int dis = mAppsListView.getScroll();

                    // Example: the baseline is 500 and getScroll now returns 650, so scrollDis is
                    // 150. That is over 100, so the button slides out. A later value of 380
                    // against the same baseline gives -120, which brings it back.
                    int scrollDis = dis - lastScrollYDis;
                    // The offset is the button's own height plus 48 dp converted by UiUtil.dip2px,
                    // which moves it fully below its resting place.
                    int transY = mFloatingImage.getHeight() + UiUtil.dip2px(48);
                    //滚动距离超过这个值才会改变
                    if (scrollDis > 100) {
                        if (showCreation == false) {
                            showCreation = true;
                            translateAnim(mFloatingImage, transY);
                        }
                    } else if (scrollDis < -100) {
                        if (showCreation == true) {
                            showCreation = false;
                            translateAnim(mFloatingImage, 0);
                        }
                    }
                }
            }
        });
    }

    @Override

    public void onResume() {
        super.onResume();

        if (isAdded()) {
            // The isAdded check avoids registering against a fragment that is no longer attached.
            // Registration is paired with the unregister in onPause, so the listener is only
            // active while the fragment is resumed.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause so a listener registered in onResume is not left running in the
        // background.
        mSensorManager.unregisterListener(this);
    }

    /**
     * Moves the view to an absolute translationY over 100 ms. Passing 0 returns it to its laid-out
     * position, and a positive value shifts it downward by that many pixels.
     */
    private void translateAnim(View view, int transY) {
        ObjectAnimator transAnimatorY = ObjectAnimator.ofFloat(view, "translationY", transY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(transAnimatorY);
        animatorSet.start();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the sensor fields are needed by onResume, and initView reads the
        // titles and paths lists that initSDCardPath fills.
        getDeviceTemperature();
        initSDCardPath();
        initView();
        // If the external storage isn't available, lets not show any files
        if (ExternalStorage.isAvailable()) {
            // initFileLV creates mHandler. The delete and share listeners below take mHandler as
            // their listener, so they must be set after this call.
            initFileLV();
            deleteBnt.setOnClickListener(mHandler);
            shareLayout.setOnClickListener(mHandler);
            copyBnt.setOnClickListener(this);
            moveBnt.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
        }
    }

    private void getDeviceTemperature() {

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null when the device has no ambient temperature sensor. In that
        // case mSensor stays null.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

    }


    private void initView() {

        // With a single storage root, the header shows the back row with the external storage
        // path. Otherwise it shows the storage selector, labelled with the first title.
        if (paths != null && paths.size() == 1) {
            file_path_layout.setVisibility(View.VISIBLE);
            sdcard_select_layout.setVisibility(View.GONE);
            file_back_layout.setVisibility(View.VISIBLE);
            mDetailLabel.setText(Environment.getExternalStorageDirectory().getPath());
        } else {

            file_path_layout.setVisibility(View.VISIBLE);
            sdcard_select_layout.setVisibility(View.VISIBLE);
            file_back_layout.setVisibility(View.GONE);
            // This branch reads titles.get(0), so it relies on initSDCardPath having added at
            // least one storage entry.
            sdcard_path.setText(titles.get(0));
        }

        iv_popu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When isShowPopuWindow is set, the open storage popup is dismissed. Otherwise a
                // fresh popup is built on each tap.
                if (isShowPopuWindow) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }

                } else {

                    showPopuWindow();
                }

            }
        });
    }

    PopupWindow mPopupWindow;
    private ImageView iv_popu;
    boolean isShowPopuWindow = false;

    protected void showPopuWindow() {
        if (!isAdded()) {
            return;
        }

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.file_select_popuwindow, null);
        final ListView lv = (ListView) popupView.findViewById(R.id.file_select_popu_lv);

        // The rows show titles, and tapping one looks up paths at the same index. This works
        // because initSDCardPath always appends to both lists together.
        lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = lv.getAdapter();
                if (adapter == null) {
                    return;
                }
                String str = (String) adapter.getItem(position);

                if (!TextUtils.isEmpty(str)) {

                    sdcard_path.setText(str);
                }

                // The tap position is also the index into paths, so the label shown and the
                // directory opened always match.
                String path = paths.get(position);

                if (!TextUtils.isEmpty(path)) {

                    // setHomeDir's return value is handed directly to updateDirectory, so
                    // switching storage resets the home directory and reloads the listing in one
                    // step.
                    mHandler.updateDirectory(fileManager.setHomeDir(path));
                    index = position;
                }


                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The popup matches the selector's width and drops down beneath it. Outside touches plus a
        // non-null background drawable let a tap elsewhere close it.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setWidth(sdcard_select_layout.getWidth());
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mPopupWindow.showAsDropDown(sdcard_select_layout);
    }

    /**
     * Position of the storage root last chosen in the popup; it starts at the first entry.
     */
    int index = 0;


    /**
     * Parallel lists built by initSDCardPath. titles holds display labels and paths holds absolute
     * paths, and entries at the same index describe the same storage root.
     */
    List<String> titles;
    List<String> paths;

    private void initSDCardPath() {

        titles = new ArrayList<>();
        paths = new ArrayList<>();

        // Looks up the storage map under the keys "sdCard" and "externalSdCard". Either can be
        // missing, and a missing or empty path is skipped, so the lists can end up with zero, one
        // or two entries.
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        sdCard = externalLocations.get("sdCard");
        externalSdCard = externalLocations.get("externalSdCard");

        if (sdCard != null && !TextUtils.isEmpty(sdCard.getAbsolutePath())) {
            titles.add(getString(R.string.file_internal_SD_title));
            paths.add(sdCard.getAbsolutePath());
        }
        if (externalSdCard != null && !TextUtils.isEmpty(externalSdCard.getAbsolutePath())) {
            titles.add(getString(R.string.file_external_SD_title));
            paths.add(externalSdCard.getAbsolutePath());
        }

    }


    @SuppressWarnings("deprecation")
    private void initFileLV() {

        if (isAdded()) {//避免报错
            // A new FileManager starts at the internal storage root and shows hidden files.
            // setHomeDir reads sdCard's path, so this needs initSDCardPath to have found an
            // "sdCard" entry.
            fileManager = new FileManager();

            // set listing options
            fileManager.setShowHiddenFiles(true);
            fileManager.setHomeDir(sdCard.getAbsolutePath());
            fileManager.setSortType(2);
            // Setup event handler that manages our list behavior
            mHandler = new EventHandler(getActivity(), fileManager);
            // The handler gets its own inner TableRow as the list adapter, and the same instance
            // is attached to the ListView. Directory changes made through the handler therefore
            // redraw this list.
            mHandler.setShowThumbnails(true);

            // Populate list of files
            mTable = mHandler.new TableRow();
            mHandler.setListAdapter(mTable);

            mAppsListView.setAdapter(mTable);
            mAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isAdded()) {//避免报错

                        // Any tap switches the header to the back row, replacing the storage
                        // selector until initView runs again.
                        file_path_layout.setVisibility(View.VISIBLE);
                        sdcard_select_layout.setVisibility(View.GONE);
                        file_back_layout.setVisibility(View.VISIBLE);
                        final String item = mHandler.getData(position);
                        // The tapped entry is resolved against the current directory. Its
                        // existence is checked again because the file may have been removed since
                        // the listing was built.
                        File file = new File(fileManager.getCurrentDir() + "/" + item);

                        if (!file.exists()) {
                            Toast.makeText(getActivity(), "file not exist", Toast.LENGTH_SHORT).show();
                        } else if (file.isDirectory()) {
                            if (file.canRead()) {
                                // The thumbnail thread is stopped before switching folders so it
                                // does not keep working on the folder being left.
                                mHandler.stopThumbnailThread();
                                mHandler.updateDirectory(fileManager.getNextDir(item,
                                        false));
                                mDetailLabel.setText(fileManager.getCurrentDir());
                            } else {
                                Toast.makeText(getActivity(), "Can't read folder due to permissions", Toast.LENGTH_SHORT).show();
                            }
                        } else if (file.isFile()) {
                            String item_ext = "";
                            try {
                                // Takes the extension including its dot, for example "photo.JPG"
                                // gives ".JPG", which matches ".jpg" case-insensitively. For a
                                // name with no dot, lastIndexOf returns -1 and substring throws a
                                // StringIndexOutOfBoundsException. That is caught here, and
                                // item_ext stays "", so the file falls through to the generic
                                // branch.
                                item_ext = item.substring(item.lastIndexOf("."), item.length());
                            } catch (IndexOutOfBoundsException e) {
                                // file has no extension
                            }
                            // Now select interesting file type
                            if (item_ext.equalsIgnoreCase(".mp3") ||
                                    item_ext.equalsIgnoreCase(".m4a")) {
                                // Each known extension maps to one MIME type for an ACTION_VIEW
                                // intent. Only the pdf, html, txt and generic branches catch
                                // ActivityNotFoundException.
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.fromFile(file), "audio/*");
                                startActivity(i);
                            } else if (item_ext.equalsIgnoreCase(".jpeg") ||
                                    item_ext.equalsIgnoreCase(".jpg") ||
                                    item_ext.equalsIgnoreCase(".png") ||
                                    item_ext.equalsIgnoreCase(".gif") ||
                                    item_ext.equalsIgnoreCase(".tiff")) {
                                if (file.exists()) {
                                    Intent picIntent = new Intent();
                                    picIntent.setAction(Intent.ACTION_VIEW);
                                    picIntent.setDataAndType(Uri.fromFile(file), "image/*");
                                    startActivity(picIntent);
                                }
                            } else if (item_ext.equalsIgnoreCase(".m4v") ||
                                    item_ext.equalsIgnoreCase(".3gp") ||
                                    item_ext.equalsIgnoreCase(".wmv") ||
                                    item_ext.equalsIgnoreCase(".mp4") ||
                                    item_ext.equalsIgnoreCase(".ogg") ||
                                    item_ext.equalsIgnoreCase(".wav")) {
                                if (file.exists()) {
                                    Intent movieIntent = new Intent();
                                    movieIntent.setAction(Intent.ACTION_VIEW);
                                    movieIntent.setDataAndType(Uri.fromFile(file), "video/*");
                                    startActivity(movieIntent);
                                }
                            } else if (item_ext.equalsIgnoreCase(".pdf")) {
                                if (file.exists()) {
                                    Intent pdfIntent = new Intent();
                                    pdfIntent.setAction(Intent.ACTION_VIEW);
                                    pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    try {
                                        startActivity(pdfIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if (item_ext.equalsIgnoreCase(".apk")) {
                                if (file.exists()) {
                                    Intent apkIntent = new Intent();
                                    apkIntent.setAction(Intent.ACTION_VIEW);
                                    apkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    startActivity(apkIntent);
                                }
                            } else if (item_ext.equalsIgnoreCase(".html")) {
                                if (file.exists()) {
                                    Intent htmlIntent = new Intent();
                                    htmlIntent.setAction(Intent.ACTION_VIEW);
                                    htmlIntent.setDataAndType(Uri.fromFile(file), "text/html");
                                    try {
                                        startActivity(htmlIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "Sorry, couldn't find a HTML viewer", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if (item_ext.equalsIgnoreCase(".txt")) {
                                if (file.exists()) {
                                    Intent txtIntent = new Intent();
                                    txtIntent.setAction(Intent.ACTION_VIEW);
                                    txtIntent.setDataAndType(Uri.fromFile(file), "text/plain");
                                    try {
                                        startActivity(txtIntent);
                                    } catch (ActivityNotFoundException e) {
                                        txtIntent.setDataAndType(Uri.fromFile(file), "text/*");
                                        startActivity(txtIntent);
                                    }
                                }
                            } else if (item_ext.equalsIgnoreCase(".zip")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // The full path of the archive is kept in mZippedTarget, which
                                // both choices extract.
                                mZippedTarget = fileManager.getCurrentDir() + "/" + item;
                                // The choice's index picks the action: 0 extracts next to the
                                // archive, and 1 holds the archive so it can be pasted into
                                // another folder.
                                CharSequence options[] = new CharSequence[]{"Extract here", "Extract to..."};
                                builder.setTitle("Extract");
                                builder.setItems(options, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                String dir = fileManager.getCurrentDir();
                                                // Extracts into the archive's own folder, with a
                                                // trailing slash added to the destination path.
                                                mHandler.unZipFile(mZippedTarget, dir + "/");
                                                break;
                                            case 1:
                                                mDetailLabel.setText("Holding " + item + " to extract");
                                                // The paste bar's action extracts the held
                                                // archive into the folder then shown.
                                                mHoldingZip = true;
                                                // Showing the paste bar exposes the operation_action
                                                // button that later performs the extraction in
                                                // onClick.
                                                copyLayout.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                    }
                                });
                                builder.create().show();
                            } else {
                                if (file.exists()) {
                                    // Files with any other extension, or none at all, are offered
                                    // as plain text. A toast appears if no app accepts them.
                                    Intent generic = new Intent();
                                    generic.setAction(Intent.ACTION_VIEW);
                                    generic.setDataAndType(Uri.fromFile(file), "text/plain");
                                    try {
                                        startActivity(generic);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "Sorry, couldn't find anything to open " + file.getName(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    public boolean backDir() {

        boolean res = false;
        // Multi-select is left first, unless the paste bar is showing for a copy or move in
        // progress. In that case back navigates folders so the user can still choose the
        // destination.
        if ((mHandler != null) && mHandler.isMultiSelected()
                && !((copyLayout != null) && copyLayout.getVisibility() == View.VISIBLE && mHandler.isCopyingMoving())) {
            if (mTable != null) {
                res = true;
                mTable.killMultiSelect(true);
            }
        } else if ((fileManager != null) && (mHandler != null)) {
            // The top level is the external storage directory, or "/" when the fragment was opened
            // with OPEN_SYSTEM_ROOT_DIR. At that folder the method does nothing and returns false.
            String rootDir = Environment.getExternalStorageDirectory().getPath();
            if (isOpenSystemRoot) {
                rootDir = "/";
            }
            if (!fileManager.getCurrentDir().equals(rootDir)) {
                res = true;
                mHandler.stopThumbnailThread();
                // Going up stops thumbnail loading first, then reloads the listing from
                // getPreviousDir and updates the path label.
                mHandler.updateDirectory(fileManager.getPreviousDir());
                if (mDetailLabel != null) {
                    mDetailLabel.setText(fileManager.getCurrentDir());
                }
            }
        }
        return res;
    }

    public boolean backDirSdcard() {

        boolean res = false;


        if ((fileManager != null) && (mHandler != null)) {
            // Unlike backDir, this ignores multi-select and the system-root option. It compares
            // against the external storage directory without regard to letter case.
            if (!fileManager.getCurrentDir().equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {
                res = true;
                mHandler.stopThumbnailThread();
                mHandler.updateDirectory(fileManager.getPreviousDir());
                if (mDetailLabel != null) {
                    mDetailLabel.setText(fileManager.getCurrentDir());
                }
            }
        }
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the back-key listener that onStart installed, so the helper no longer calls into
        // this destroyed fragment.
        KeyDownHelper.getInstance().removeKeyDownListener();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float temperature = event.values[0];

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_creation_floating:
                showFileDetailDialog(getActivity());
                break;
            case R.id.operation_action:

                // The action button does two jobs: it finishes a held "Extract to..." into the
                // folder now shown, or otherwise pastes the multi-selected files there.
                if (mHoldingZip) {
                    mHoldingZip = false;
                    copyLayout.setVisibility(View.GONE);
                    // The held flag and bar are cleared before extracting, so a second tap does
                    // not extract the same archive again.
                    mHandler.unZipFile(mZippedTarget, fileManager.getCurrentDir());
                } else {
                    mHandler.copyFileMultiSelect(fileManager.getCurrentDir());
                }
                break;
            case R.id.operation_cancel:

                // Cancelling drops both a held extraction and a pending copy or move, and hides
                // the paste bar.
                mHoldingZip = false;
                copyLayout.setVisibility(View.GONE);
                mHandler.setCopyingMoving(false);
                break;
            case R.id.hidden_copy:

                // Starting a copy or move clears any held extraction, so the action button then
                // pastes files instead of extracting. The boolean passed to operationCopyMove is
                // false for copy and true for move.
                mHoldingZip = false;
                mHandler.operationCopyMove(false);
                break;
            case R.id.hidden_move:

                mHoldingZip = false;
                mHandler.operationCopyMove(true);
                break;
            case R.id.hidden_overflow:
                // Opens the overflow menu above the bottom bar.
                boolean isPopupShow = popupDisplay(getActivity(), moreLayout).isShowing();
                break;
        }
    }


    public void showFileDetailDialog(Context context) {

        // The new-file dialog is an inner class, so it uses this fragment's fileManager and
        // mHandler and creates the entry in the current directory.
        FileDetailsDialog detailsDialog = new FileDetailsDialog(context);
        detailsDialog.show();
    }


    public void showRenameFileDialog(Context context) {
        FileRenameDialog renameDialog = new FileRenameDialog(context);
        renameDialog.show();
    }

    public void showFileInfoDetailDialog(Context context, ArrayList<String> paths) {
        // The fully qualified name selects the widget.dialog class rather than the inner
        // FileInfoDetailsDialog declared below with the same simple name.
        com.leaf.filemaster.widget.dialog.FileInfoDetailsDialog detailsDialog =
                new com.leaf.filemaster.widget.dialog.FileInfoDetailsDialog(context, paths);
        detailsDialog.show();
    }

    public class FileDetailsDialog extends AbstractCustomDialog {

        public FileDetailsDialog(Context context) {
            super(context);
            this.context = context;
        }

        private Context context;
        //0创建文件,1创建文件夹
        private int type_create = 0;

        @Override
        protected View getCustomView() {

            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_new_file_layout, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView okView = (TextView) layout.findViewById(R.id.dialog_ok);
            TextView cancelView = (TextView) layout.findViewById(R.id.dialog_cancel);
            RelativeLayout fileLayout = (RelativeLayout) layout.findViewById(R.id.dialog_file_layout);
            RelativeLayout folderLayout = (RelativeLayout) layout.findViewById(R.id.dialog_folder_layout);
            final EditText nameText = (EditText) layout.findViewById(R.id.dialog_name);
            final ImageView fileImg = (ImageView) layout.findViewById(R.id.dialog_file);
            final ImageView folderImg = (ImageView) layout.findViewById(R.id.dialog_folder);


            // The dialog opens with "file" selected. Each row's click listener keeps the
            // highlighted icon, the hint and type_create in step.
            fileImg.setSelected(true);
            folderImg.setSelected(false);

            // Reset whenever the view is built, so the mode always matches the preselected file
            // icon.
            type_create = 0;
            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    fileImg.setSelected(true);
                    folderImg.setSelected(false);
                    nameText.setHint(R.string.create_file);
                    type_create = 0;
                }
            });
            folderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    fileImg.setSelected(false);
                    folderImg.setSelected(true);
                    nameText.setHint(R.string.create_folder);
                    type_create = 1;
                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty name creates nothing, but the dialog still closes.
                    if (!TextUtils.isEmpty(nameText.getText())) {
                        String name = nameText.getText().toString();
                        if (type_create == 0) {
                            // The same createDir call handles both kinds, with the flag 0 for a
                            // file and 1 for a folder taken from type_create.
                            fileManager.createDir(name, 0);
                        } else {

                            fileManager.createDir(name, 1);
                        }

                        // Reloads the current folder so the new entry appears in the list.
                        mHandler.updateCurrentDir();
                    }
                    dismiss();
                }
            });


            return layout;


        }
    }

    public class FileRenameDialog extends AbstractCustomDialog {

        public FileRenameDialog(Context context) {
            super(context);
            this.context = context;
        }

        private Context context;

        @Override
        protected View getCustomView() {

            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_rename_file_layout, null);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView okView = (TextView) layout.findViewById(R.id.dialog_ok);
            TextView cancelView = (TextView) layout.findViewById(R.id.dialog_cancel);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.dialog_image);
            final EditText nameText = (EditText) layout.findViewById(R.id.dialog_name);


            // The selection is read once when the dialog view is built. Later changes to the
            // multi-selection do not affect which path is renamed.
            final ArrayList<String> filePaths = mHandler.getMultiSelectData();
            // The icon and current name are prefilled only when exactly one item is selected.
            // popupDisplay shows the rename entry only in that case.
            if (filePaths != null && filePaths.size() == 1) {
                File file = new File(filePaths.get(0));
                FileUtil.setImageIcon(imageView, file, true);
                nameText.setText(file.getName());
            }

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });

            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(nameText.getText())) {
                        String name = nameText.getText().toString();
                        // Always renames the first selected path, so the dialog depends on a
                        // single selection. renameTarget's boolean result decides whether the view
                        // is refreshed.
                        boolean hasSuccess = fileManager.renameTarget(filePaths.get(0), name);

                        // Only a rename that succeeded leaves the selection and refreshes the listing.
                        if (hasSuccess) {

                            // Leaving multi-select before reloading the folder drops the
                            // selection, which still refers to the old name.
                            mTable.killMultiSelect(true);
                            mHandler.updateCurrentDir();
                        }

                    }

                    dismiss();
                }
            });

            return layout;


        }
    }

    public class FileInfoDetailsDialog extends AbstractCustomDialog {
        private Context context;
        private ArrayList<String> paths;

        public FileInfoDetailsDialog(Context context, ArrayList<String> paths) {
            super(context);
            this.context = context;
            this.paths = paths;
        }

        @Override
        protected View getCustomView() {
            ViewGroup layout;
            LayoutInflater mInflater = LayoutInflater.from(context);
            // One path uses the detailed single-file layout; null or several paths use the
            // multi-item layout.
            if (paths != null && paths.size() == 1) {
                layout = (ViewGroup) mInflater.inflate(R.layout.dialog_file_info_layout, null);
            } else {
                layout = (ViewGroup) mInflater.inflate(R.layout.dialog_muti_files_info_layout, null);
            }
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView okView = (TextView) layout.findViewById(R.id.dialog_ok);
            TextView nameText = (TextView) layout.findViewById(R.id.dialog_name);
            ImageView imageView = (ImageView) layout.findViewById(R.id.dialog_image);
            TextView sizeText = (TextView) layout.findViewById(R.id.dialog_size);

            if (paths != null) {
                if (paths.size() == 1) {
                    TextView pathText = (TextView) layout.findViewById(R.id.dialog_path);
                    TextView timeText = (TextView) layout.findViewById(R.id.dialog_modi_time);
                    TextView md5Text = (TextView) layout.findViewById(R.id.dialog_md5);
                    TextView permissionText = (TextView) layout.findViewById(R.id.dialog_permission);

                    // For a single path, name, absolute path, size, modification time, MD5 digest,
                    // permissions and icon are all read from this File.
                    File file = new File(paths.get(0));

                    nameText.setText(file.getName());
                    pathText.setText(file.getAbsolutePath());
                    sizeText.setText(Formatter.formatFileSize(context, file.length()));
                    timeText.setText(CommonUtil.formatDate(file.lastModified()));
                    // The digest comes from FileUtil.fileToMD5 and is computed while the dialog
                    // view is being built.
                    md5Text.setText(FileUtil.fileToMD5(file.getAbsolutePath()));
                    permissionText.setText(FileUtil.getFilePermission(file));
                    FileUtil.setImageIcon(imageView, file, true);
                } else {

                    TextView numberText = (TextView) layout.findViewById(R.id.dialog_number);
                    // Three string entries are used: index 0 as the file count, index 1 as the
                    // folder count, and index 2 as a byte total parsed with Long.valueOf.
                    String nums[] = FileUtil.getNumFileFolder(paths);
                    // Example: files "3" and folders "2" show both counts joined by a comma. Files
                    // "0" and folders "4" show only the folder count. Files "1" and folders "0"
                    // match no branch, so the count label keeps its layout text.
                    if (Integer.parseInt(nums[0]) > 0 && Integer.parseInt(nums[1]) > 0) {

                        String numberStr = FileFragment.this.getString(R.string.files_colon, String.valueOf(nums[0])) + "," +
                                FileFragment.this.getString(R.string.folders_colon, String.valueOf(nums[1]));
                        numberText.setText(numberStr);
                    } else if (Integer.parseInt(nums[0]) > 1) {
                        numberText.setText(FileFragment.this.getString(R.string.files_colon, String.valueOf(nums[0])));
                    } else if (Integer.parseInt(nums[1]) > 1) {
                        numberText.setText(FileFragment.this.getString(R.string.folders_colon, String.valueOf(nums[1])));
                    }


                    // The byte total is shown in a readable unit by Formatter.formatFileSize.
                    sizeText.setText(Formatter.formatFileSize(context, Long.valueOf(nums[2])));
                }
            }


            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });


            return layout;


        }
    }

    public PopupWindow popupDisplay(Context ctx, View anchor) {
        // Builds a new overflow popup on every call and returns it already shown, anchored to the
        // bottom of the window.
        final PopupWindow popupWindow = new PopupWindow(ctx);

        View layout = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.pop_window_layout, null);

        LinearLayout rename_layout = (LinearLayout) layout.findViewById(R.id.rename_layout);
        // Rename is offered only for exactly one selected item. If mHandler or its selection is
        // null, the row keeps its layout visibility.
        if (mHandler != null && mHandler.getMultiSelectData() != null && mHandler.getMultiSelectData().size() == 1) {
            rename_layout.setVisibility(View.VISIBLE);
        } else if (mHandler != null && mHandler.getMultiSelectData() != null) {
            rename_layout.setVisibility(View.GONE);
        }
        Button detailView = (Button) layout.findViewById(R.id.pop_detail);
        Button renameView = (Button) layout.findViewById(R.id.pop_rename);
        // Details go to the widget.dialog info dialog with the current multi-selection, and the
        // popup closes after either action starts.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileInfoDetailDialog(getActivity(), mHandler.getMultiSelectData());
                popupWindow.dismiss();
            }
        });
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRenameFileDialog(getActivity());
                popupWindow.dismiss();
            }
        });

        // A tap anywhere on the popup's content outside the two buttons closes it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set together with focus so the popup can be dismissed by
        // touching outside it.
        popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.transparent));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        // Placed at the bottom of the window and raised by 56 dp converted through UiUtil.dip2px.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, UiUtil.dip2px(56));
        return popupWindow;
    }
}
