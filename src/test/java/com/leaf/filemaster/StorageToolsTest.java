/*
 * Robolectric tests that drive four of the app's tools on a simulated phone, which Phone.setUp
 * prepares before each test. The storage test writes files of known sizes under external storage
 * and opens the storage screen from the home screen. It then checks each per-kind total, the free
 * and total space and the percent. The booster test swaps in a shadow ActivityManager whose
 * process list and per-process memory the test sets, and checks the counts and freed sizes before
 * and after a boost. The clean test checks the title and two views, and the notification test
 * follows the posted notification's intent into the screenshot screen and counts the PNGs that two
 * taps save.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.booster.BoosterActivity;
import com.leaf.filemaster.capture.ScreenshotActivity;
import com.leaf.filemaster.clean.CleanActivity;
import com.leaf.filemaster.notification.NotifyManager;
import com.leaf.filemaster.storage.StorageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Storage analysis, the booster, clean, and the screenshot with its notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageToolsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the phone state that Phone.setUp
        // prepares rather than from what an earlier test left behind.
        Phone.setUp();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, so only
        // ids of text views may be passed.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storageShowsEachKindAndTheChart() throws Exception {
        Phone.putImage("DCIM/Camera/a.png", Color.RED, 50, 50);
        Phone.putFile("Music/a.mp3", "12345678901234567890");
        Phone.putFile("Movies/a.mp4", "1234567890");
        Phone.putFile("Documents/a.pdf", "12345");
        Activity home = Phone.launch();
        // Threads alive before the storage screen opens; the loop below accepts any thread in this
        // set, so only threads started after this point are checked. Executors' default thread
        // factory names its threads "pool-N-thread-M", which is what the prefix catches.
        java.util.Set<Thread> running = Thread.getAllStackTraces().keySet();
        home.findViewById(R.id.storage_layout).performClick();
        Activity storage = Phone.next(home);
        assertTrue(storage instanceof StorageActivity);
        // The size workers end once their sums are in.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), running.contains(thread) || !thread.getName().startsWith("pool-"));
        }
        // The three files hold 20, 10 and 5 ASCII characters, so each kind's total equals that
        // byte count.
        assertEquals("20 B", text(storage, R.id.storage_music));
        assertEquals("10 B", text(storage, R.id.storage_video));
        assertEquals("5 B", text(storage, R.id.storage_document));
        // The PNG's size depends on how the bitmap was encoded, so the expected text is read from
        // the written file instead of being fixed.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png").length() + " B",
                text(storage, R.id.storage_image));
        // Sizes are shown in decimal units: 10 × 1024³ = 10,737,418,240 bytes is 10.74 GB, and 16
        // × 1024³ = 17,179,869,184 bytes is 17.18 GB.
        assertEquals("10.74 GB", text(storage, R.id.storage_available));
        // 10 GiB free of 16 GiB.
        assertEquals("62", text(storage, R.id.storage_percent));
        assertEquals("10.74 GB / 17.18 GB", text(storage, R.id.storage_per_dec));
        // Only the unit of the other figure is checked, because the files written here do not fix
        // its value.
        assertTrue(text(storage, R.id.storage_other).endsWith("GB"));
        Phone.screenshot(storage, "storage");
    }

    /**
     * With no packages given, pkgList is an empty array, as for the kernel-helper process below.
     */
    private static ActivityManager.RunningAppProcessInfo process(int pid, String name, String... packages) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, packages);
        return info;
    }

    /**
     * The phone's memory figures: each process uses its pid in MB of Dalvik memory. A background
     * kill ends the package's processes, but not this app's, which is in the foreground.
     */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Packages passed to killBackgroundProcesses, in call order; the booster test compares
         * this list after a boost.
         */
        final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                // Killing this app's own package removes nothing, as the system spares the
                // foreground app; any other package loses each process that lists it.
                if (packageName.equals(RuntimeEnvironment.getApplication().getPackageName())
                        || !Arrays.asList(process.pkgList).contains(packageName)) {
                    left.add(process);
                }
            }
            // Replacing the list makes later getRunningAppProcesses calls, such as the booster's
            // reread after a boost, see only the surviving processes.
            setProcesses(left);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is in kB, so pid × 1024 kB is pid MiB; for example, pid 12 gives 12
                // MiB, which is 12,582,912 bytes.
                infos[i].dalvikPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ShadowMemoryActivityManager.class)
    public void boosterListsEveryRunningAppAndBoosts() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String self = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // Installing the package lets the package manager give the label Notes for the package of
        // process 13.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        shadowOf(am).setProcesses(new ArrayList<>(Arrays.asList(
                process(11, "kernel-helper"),
                process(12, self, self),
                process(13, "com.example.notes", "com.example.notes"))));
        Activity booster = Robolectric.buildActivity(BoosterActivity.class).setup().get();
        Phone.settle();
        // Only processes 12 and 13 are counted: their 12 + 13 = 25 MiB is 26,214,400 bytes, shown
        // as 26.21 MB. The kernel-helper process, which lists no package, adds to neither figure.
        assertEquals("2", text(booster, R.id.running_num));
        assertEquals("26.21 MB", text(booster, R.id.total_release_size));
        assertNotNull(Phone.withText(booster.getWindow().getDecorView(), "File Master"));
        assertNotNull(Phone.withText(booster.getWindow().getDecorView(), "Notes"));

        Phone.tap(booster.findViewById(R.id.boost_bnt));
        // The boost asks to kill this app's own package too, before the notes package, in the
        // order the processes were listed.
        assertEquals(Arrays.asList(self, "com.example.notes"), ((ShadowMemoryActivityManager) shadowOf(am)).killed);
        // Read again: only this app still runs.
        assertEquals("1", text(booster, R.id.running_num));
        // Only pid 12 remains, and its 12 MiB shows as 12.58 MB.
        assertEquals("12.58 MB", text(booster, R.id.total_release_size));
        assertEquals(null, Phone.withText(booster.getWindow().getDecorView(), "Notes"));
    }

    @Test
    public void cleanOpensWithItsTwoViews() throws Exception {
        Activity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        Phone.settle();
        assertEquals("Clean", clean.getTitle().toString());
        assertEquals(View.VISIBLE, clean.findViewById(R.id.clean_test).getVisibility());
        assertEquals(View.VISIBLE, clean.findViewById(R.id.clean_test_1).getVisibility());
    }

    @Test
    public void notificationOpensTheScreenshotWhichSavesAPng() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotifyManager.startMainNotify(app, null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 11; it must exist for the next line to read
        // its content intent.
        Notification notification = shadowOf(nm).getNotification(11);
        // The shadow of the PendingIntent gives back the Intent it was created with, so the test
        // can start that activity itself.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ScreenshotActivity.class.getName(), open.getComponent().getClassName());

        // Building the activity with that intent starts the screenshot screen as tapping the
        // notification would.
        Activity shot = Robolectric.buildActivity(ScreenshotActivity.class, open).setup().get();
        shot.findViewById(R.id.screenshot).performClick();
        Phone.settle();
        // A second tap shoots again.
        shot.findViewById(R.id.screenshot).performClick();
        Phone.settle();
        // listFiles returns null if the mira folder was never created, which would fail at the
        // length check. Two files after two taps means each shot is saved under its own name.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "mira").listFiles();
        assertEquals(2, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(saved[0].length() > 0);
    }
}
