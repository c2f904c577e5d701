/*
 * Launches the home screen through Phone on a freshly set-up phone and checks it end to end:
 * start-up side effects, the pager's two tabs, the tiles, the latest-images strip, the storage
 * row, the drawer and the chain of back presses. Phone.setUp runs before each test, so files a
 * test writes before Phone.launch are already on storage when home reads them. Screens a click
 * starts are read with Phone.next or Phone.openFrom, and fragment swaps through what content_frame
 * holds. positionOf is also used by FileBrowserTest to find a name in a file list.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leaf.filemaster.appmanager.AppManagerActivity;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.document.DocumentActivity;
import com.leaf.filemaster.duplimage.DuplimageActivity;
import com.leaf.filemaster.image.ImageHomeActivity;
import com.leaf.filemaster.image.ImagesViewPageActivity;
import com.leaf.filemaster.infos.InfosViewPageFragment;
import com.leaf.filemaster.main.HomeActivity;
import com.leaf.filemaster.main.ViewPageFragment;
import com.leaf.filemaster.music.MusicActivity;
import com.leaf.filemaster.recycle.RecycleBinActivity;
import com.leaf.filemaster.storage.StorageActivity;
import com.leaf.filemaster.video.VideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the launcher opens it: its pager, tiles, latest images, drawer and back key.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }


    @Test
    public void startSetsUpTheAppAndShowsBothTabs() throws Exception {
        Activity home = Phone.launch();
        assertTrue(home instanceof HomeActivity);
        assertTrue(ImageLoader.getInstance().isInited());
        // SyncServiceProcess ran: the launcher apps, this one among them, are in the apps table.
        android.database.Cursor apps = AppsDBManager.getNonSystemApps(home);
        assertTrue(apps.getCount() >= 1);
        apps.close();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Tapping the tab labelled DEVICE moves the pager to page 1, whose file list exists after
        // a settle.
        Phone.withText(Phone.root(home), "DEVICE").performClick();
        assertEquals(1, pager.getCurrentItem());
        Phone.settle();
        assertNotNull(home.findViewById(R.id.select_file_lv));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity home = Phone.launch();
        // Each row pairs a tile's visible label with the activity class it must start;
        // Phone.openFrom clicks the label on home and returns the started activity.
        Object[][] tiles = {{"Images", ImageHomeActivity.class}, {"Music", MusicActivity.class},
                {"Video", VideoActivity.class}, {"Apps", AppManagerActivity.class},
                {"Documents", DocumentActivity.class}, {"Recycle bin", RecycleBinActivity.class},
                {"Internal storage", StorageActivity.class}, {"Duplicate photos", DuplimageActivity.class}};
        for (Object[] tile : tiles) {
            Activity screen = Phone.openFrom(home, (String) tile[0]);
            // The tile label prefixes the failure message, so a mismatch names its tile.
            assertEquals(tile[0] + " opens", tile[1], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void latestImagesShowTheNewestAndOpenTheViewer() throws Exception {
        File older = Phone.putImage("DCIM/Camera/old.jpg", Color.RED, 64, 48);
        // old.jpg is set 100 s into the past, so new.jpg is the newest and takes the first slot.
        older.setLastModified(System.currentTimeMillis() - 100000);
        Phone.putImage("DCIM/Camera/new.jpg", Color.BLUE, 64, 48);
        Activity home = Phone.launch();

        ViewGroup strip = (ViewGroup) home.findViewById(R.id.latest_layout);
        View first = home.findViewById(R.id.home_image_1);
        // The strip holds a single child, and the image slots, found by id, each carry the
        // ImageItem they show as their tag.
        assertEquals(1, strip.getChildCount());
        assertTrue(((com.leaf.filemaster.image.bean.ImageItem) first.getTag()).filePath.endsWith("new.jpg"));
        assertTrue(((com.leaf.filemaster.image.bean.ImageItem) home.findViewById(R.id.home_image_2).getTag())
                .filePath.endsWith("old.jpg"));

        first.performClick();
        Activity viewer = Phone.next(home);
        assertTrue(viewer instanceof ImagesViewPageActivity);
        // The viewer opens at the first of the 2 images, shown as the title 1/2.
        assertEquals("1/2", viewer.getTitle().toString());
    }

    @Test
    public void storageRowShowsUsedOfTotal() throws Exception {
        Activity home = Phone.launch();
        // 16 GiB of which 10 GiB are free, as Phone sets the storage up.
        assertEquals("6.44 GB / 17.18 GB", ((TextView) home.findViewById(R.id.memory_storage)).getText().toString());
        // 6 of 16 GiB used: 37.5%.
        assertEquals(37, ((ProgressBar) home.findViewById(R.id.memory_probar)).getProgress());
    }

    @Test
    public void drawerOpensInfosAndFeedback() throws Exception {
        HomeActivity home = (HomeActivity) Phone.launch();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Row 0 is the header; then Home, Infos, Feedback.
        drawer.getChildAt(2).findViewById(R.id.item_layout).performClick();
        Phone.settle();
        // Infos replaces the home fragment in content_frame; its pages start on DEVICE, and
        // BATTERY is another tab with its own rows.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InfosViewPageFragment);
        assertNotNull(Phone.withText(Phone.root(home), "DEVICE"));
        assertNotNull(Phone.withText(Phone.root(home), "Android version"));
        Phone.withText(Phone.root(home), "BATTERY").performClick();
        Phone.settle();
        assertNotNull(Phone.withText(Phone.root(home), "Health"));
        assertNotNull(Phone.withText(Phone.root(home), "USB port"));

        // Feedback starts a chooser wrapping an ACTION_SEND whose subject is Feedback.
        drawer.getChildAt(3).findViewById(R.id.item_layout).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backGoesUpAFolderThenHomeThenAsksBeforeExit() throws Exception {
        Phone.putFile("Download/inner/a.txt", "a");
        HomeActivity home = (HomeActivity) Phone.launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        Phone.settle();
        ListView list = (ListView) home.findViewById(R.id.select_file_lv);
        int download = positionOf(list, "Download");
        // Descends into Download and then inner; detail_label ends with the open path.
        list.performItemClick(list.getChildAt(download), download, download);
        int inner = positionOf(list, "inner");
        list.performItemClick(null, inner, inner);
        TextView label = (TextView) home.findViewById(R.id.detail_label);
        assertTrue(label.getText().toString().endsWith("/Download/inner"));

        // The first back goes up one folder instead of leaving the screen.
        Phone.back(home);
        assertTrue(label.getText().toString().endsWith("/Download"));
        assertFalse(home.isFinishing());

        // From the subfolder, Infos, then one back press returns home.
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.getChildAt(2).findViewById(R.id.item_layout).performClick();
        Phone.settle();
        pager = null;
        // Opening Infos registered at least one BatteryReceiver.
        assertTrue(batteryReceivers() > 0);
        Phone.back(home);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ViewPageFragment);
        // The info pages left with their battery receivers.
        assertEquals(0, batteryReceivers());

        // On home: the first press asks, the second within 4 s exits.
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(0);
        Phone.settle();
        Phone.back(home);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Phone.back(home);
        assertTrue(home.isFinishing());
    }

    /**
     * Counts the application's registered receivers whose class name ends in BatteryReceiver, read
     * from the application shadow.
     */
    private static int batteryReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver().getClass().getName().endsWith("BatteryReceiver")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Linear scan for the first item equal to name; a name not listed fails the test with an
     * AssertionError naming it instead of returning a position.
     */
    static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
