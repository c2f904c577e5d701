/*
 * Robolectric tests drive the app manager the way a user would, through the Phone helper. They
 * open Apps from home, tap lists, rows and dialog buttons, and then check the started intents,
 * dialogs, content observers and cursor state through shadows. setUp clears the helper's static
 * instance and installs a user app, Notes, and a system app, Settings, each with a launcher
 * activity. The APK test needs the build's resources file and the aapt tool with framework
 * resources on the host. Package broadcasts are handed to the manifest's receiver directly.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.appmanager.AppManagerActivity;
import com.leaf.filemaster.appmanager.AppManagerHelper;
import com.leaf.filemaster.appmanager.AppSystemActivity;
import com.leaf.filemaster.base.SyncService;
import com.leaf.filemaster.databases.myapps.AppsDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installed and system apps, APK files on storage, the package receiver and the sync services.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsTest {

    /**
     * Packages installed through this shadow are what the app's PackageManager queries return.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // A new process: the helper that keeps the first activity it is given starts empty.
        java.lang.reflect.Field helper = AppManagerHelper.class.getDeclaredField("appManagerHelper");
        helper.setAccessible(true);
        // The field is static, so it is read with a null target and set to null.
        helper.set(null, null);
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install("com.example.notes", "Notes", false);
        // The system flag keeps Settings out of the installed list and puts it in the system list
        // and the system rows of the apps table.
        install("com.example.settings", "Settings", true);
    }

    /** Installs a package with a launcher activity in the host's package manager. */
    private void install(String name, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        // Version code 1 sits below the version code 3 of the built game APK, which is what the
        // new-version mark compares.
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        packages.installPackage(info);
        // Each package gets one launcher activity named after it with ".Main".
        addLauncher(info.applicationInfo, name + ".Main");
    }

    private void addLauncher(ApplicationInfo app, String activity) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.name = activity;
        launcher.activityInfo.applicationInfo = app;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every call adds another resolve info for the same MAIN/LAUNCHER intent, so launcher
        // queries return all the ones added.
        packages.addResolveInfoForIntent(main, launcher);
    }

    private static int shown(Activity activity, String text) {
        // Counts exact matches among the screen's texts, so a duplicated row counts 2 and shows up
        // as a failure.
        return Collections.frequency(Phone.texts(Phone.root(activity)), text);
    }



    /** Makes an APK of another package with Debian's aapt, as a download would bring one. */
    private static File otherApk(String path) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        FileOutputStream out = new FileOutputStream(manifest);
        // The manifest declares package com.example.game with versionCode 3 and the label "Game",
        // which later assertions look for.
        out.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.game\""
                + " android:versionCode=\"3\" android:versionName=\"3.0\"><application android:label=\"Game\" /></manifest>")
                .getBytes("UTF-8"));
        out.close();
        File apk = new File(Environment.getExternalStorageDirectory(), path);
        apk.getParentFile().mkdirs();
        // -f overwrites, -M names the manifest, -I links against framework resources so android:
        // attributes resolve, and -F writes the APK.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit from aapt fails the test here, before the missing file could confuse
        // later assertions.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    @Test
    public void installedAppsListAndUninstall() throws Exception {
        // A second launcher activity does not make Notes a second app.
        addLauncher(RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.example.notes", 0), "com.example.notes.Widgets");
        Activity apps = Phone.openFromHome("Apps");
        assertTrue(apps instanceof AppManagerActivity);
        // Two launcher activities in one package still show Notes exactly once.
        assertEquals(1, shown(apps, "Notes"));
        assertEquals("Items: 2", ((TextView) apps.findViewById(R.id.head_item)).getText().toString());
        // Settings is a system app, so it must not appear in the installed list.
        assertEquals(null, Phone.withText(Phone.root(apps), "Settings"));

        ListView list = (ListView) apps.findViewById(R.id.listview);
        // Starts at index 1, skipping the first child, and clicks every row that holds Notes.
        for (int i = 1; i < list.getCount(); i++) {
            if (Phone.withText(list.getChildAt(i), "Notes") != null) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Package: com.example.notes", ((TextView) dialog.findViewById(R.id.dialog_package)).getText().toString());
        dialog.findViewById(R.id.dialog_uninstall).performClick();
        Phone.settle();
        // Uninstall goes through ACTION_DELETE with a package: URI and not through a direct
        // removal.
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        // A list taken away by a transaction stops watching the apps table.
        Uri table = com.leaf.filemaster.databases.myapps.AppsContentProvider.getURI(apps, 1);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Walks the child fragments of the first fragment and removes each installed-apps page.
        // commitNow makes the removal finish before the observer count is checked.
        for (android.support.v4.app.Fragment page : ((AppManagerActivity) apps).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof com.leaf.filemaster.appmanager.AppInstalledFragment) {
                page.getFragmentManager().beginTransaction().remove(page).commitNow();
            }
        }
        assertEquals(0, shadowOf(resolver).getContentObservers(table).size());
    }

    @Test
    public void systemAppsOpenTheirDetails() throws Exception {
        Activity apps = Phone.openFromHome("Apps");
        // The app_view button opens the system-apps screen, which Phone.next returns.
        Phone.tap(apps.findViewById(R.id.app_view));
        Activity system = Phone.next(apps);
        assertTrue(system instanceof AppSystemActivity);
        assertNotNull(Phone.withText(Phone.root(system), "Settings"));
        assertEquals(null, Phone.withText(Phone.root(system), "Notes"));
        ListView list = (ListView) system.findViewById(R.id.listview);
        // Settings is the only system package, so it is the row at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(system).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.settings", details.getDataString());

        // Leaving the screen closes the list's cursor.
        Cursor rows = ((android.widget.CursorAdapter) list.getAdapter()).getCursor();
        // Calling onDestroy directly skips finishing the activity, so the check is only about the
        // cursor being closed.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(system);
        assertTrue(rows.isClosed());
    }

    @Test
    public void apkFilesAreSortedInstallableAndDeletable() throws Exception {
        File own = new File(Environment.getExternalStorageDirectory(), "Download/filemaster.apk");
        own.getParentFile().mkdirs();
        // A copy of the app's own packaged resources stands for an APK of this very package, which
        // counts as installed.
        Files.copy(new File("target/resources.ap_").toPath(), own.toPath());
        File game = otherApk("Download/game.apk");
        Activity apps = Phone.openFromHome("Apps");
        ((ViewPager) apps.findViewById(R.id.viewPager)).setCurrentItem(1);
        Phone.settle();
        View page = null;
        // Several pages share the listview id, so the one holding Game is chosen.
        for (View list : Phone.all(Phone.root(apps), R.id.listview)) {
            if (Phone.withText(list, "Game") != null) {
                page = list;
            }
        }
        assertNotNull(page);
        // The section titles have to match exactly, including the spacing.
        assertNotNull(Phone.withText(page, "Installed( 1 )"));
        assertNotNull(Phone.withText(page, "Not installed (1)"));
        assertNotNull(Phone.withText(page, "Version: 3.0"));
        for (View icon : Phone.all(page, R.id.app_icon)) {
            assertNotNull(((ImageView) icon).getDrawable());
        }

        // Nothing selected: delete asks nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        Phone.tap(apps.findViewById(R.id.delete_all));
        assertEquals(before, ShadowDialog.getLatestDialog());

        // The batch box ticks both files, not the section headers.
        View batch = apps.findViewById(R.id.batch_check);
        batch.performClick();
        Phone.tap(apps.findViewById(R.id.install_all));
        // The two ticked files give two started activities, one installer intent each.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Phone.tap(apps.findViewById(R.id.delete_all));
        Dialog all = ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 selected files?", ((TextView) all.findViewById(R.id.confirm_content)).getText().toString());
        all.findViewById(R.id.dialog_cancel).performClick();
        // A second tap on the batch box unticks both files before the single-file checks.
        batch.performClick();

        // The row is the grandparent of its title text, and its checkbox is found from there.
        View gameRow = (View) Phone.withText(page, "Game").getParent().getParent();
        gameRow.findViewById(R.id.app_cbcheck).performClick();
        Phone.tap(apps.findViewById(R.id.install_all));
        Intent installIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installIntent.getType());
        // The installer gets the file's own Uri along with the APK MIME type.
        assertEquals(Uri.fromFile(game), installIntent.getData());

        Phone.tap(apps.findViewById(R.id.delete_all));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 selected files?", ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
        confirm.findViewById(R.id.dialog_delete).performClick();
        Phone.settle();
        // Only the ticked file is deleted, and the app's own APK stays.
        assertFalse(game.exists());
        assertTrue(own.exists());
    }

    /** Delivers a package broadcast to the receivers the manifest registers for it. */
    private static void broadcast(String action, String pkg, boolean replacing) throws Exception {
        // EXTRA_REPLACING tells an update step apart from a real install or removal.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        java.util.List<android.content.BroadcastReceiver> receivers =
                shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
        // Exactly one manifest receiver must match each action. Otherwise the test fails here.
        assertEquals(1, receivers.size());
        // The receiver is called directly, and settle then runs any work it posted.
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), intent);
        Phone.settle();
    }

    @Test
    public void packageBroadcastsKeepTheTableAndListCurrent() throws Exception {
        Activity apps = Phone.openFromHome("Apps");
        install("com.example.camera", "Camera", false);
        // The package is installed first, so the receiver finds it when ADDED arrives.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera", false);
        assertNotNull(Phone.withText(Phone.root(apps), "Camera"));

        // An update, announced as the phone does: removed and added while replacing, then replaced.
        PackageInfo updated = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.camera", 0);
        updated.versionName = "2.0";
        // The package manager holds version 2.0 before any broadcast, as it would during a real
        // update.
        packages.installPackage(updated);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.camera", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera", true);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.camera", true);
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.leaf.filemaster.databases.myapps.AppsContentProvider.getURI(apps, 1), null,
                "package = ?", new String[]{"com.example.camera"}, null);
        // The whole update sequence leaves one row for the package, not a duplicate.
        assertEquals(1, row.getCount());
        assertTrue(row.moveToFirst());
        assertEquals("2.0", row.getString(row.getColumnIndexOrThrow("version")));
        row.close();
        assertEquals(1, shown(apps, "Camera"));

        // A removal that is not replacing takes the app off the list.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.camera", false);
        assertEquals(null, Phone.withText(Phone.root(apps), "Camera"));
        // Installed again, it is listed again.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera", false);
        assertEquals(1, shown(apps, "Camera"));
    }

    @Test
    public void newVersionMarkShowsOnlyWhileTheFileIsNewer() throws Exception {
        // Installed Game has version code 1, while the file built next has version code 3.
        install("com.example.game", "Game", false);
        otherApk("Download/game.apk");
        AppManagerActivity apps = (AppManagerActivity) Phone.openFromHome("Apps");
        ((ViewPager) apps.findViewById(R.id.viewPager)).setCurrentItem(1);
        Phone.settle();
        // Version 1 is installed and the file holds version 3.
        assertEquals(1, Phone.all(Phone.root(apps), R.id.app_new_version).size());

        ((View) Phone.withText(Phone.root(apps), "Version: 3.0").getParent().getParent())
                .findViewById(R.id.app_cbcheck).performClick();
        Phone.tap(apps.findViewById(R.id.install_all));
        PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.game", 0);
        // Raising the installed version code to 3 stands for the installer having finished.
        installed.versionCode = 3;
        packages.installPackage(installed);
        // Back from the installer, the list is read again and its rows are bound anew.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(apps);
        // Pause then resume mimics coming back from the installer.
        instrumentation.callActivityOnResume(apps);
        Phone.settle();
        assertNotNull(Phone.withText(Phone.root(apps), "Version: 3.0"));
        // With the installed and file versions equal, no new-version mark is left.
        assertEquals(0, Phone.all(Phone.root(apps), R.id.app_new_version).size());

        // Once the package is removed, the file reads as not installed again.
        com.leaf.filemaster.appmanager.bean.ApkBean file = new com.leaf.filemaster.appmanager.bean.ApkBean(
                apps, new File(Environment.getExternalStorageDirectory(), "Download/game.apk"));
        assertEquals(com.leaf.filemaster.appmanager.bean.ApkBean.TYPE_APK_STATUS_INSTALL, file.status);
        packages.removePackage("com.example.game");
        // refresh reads the package manager again, so the removal changes the status.
        file.refresh(apps);
        assertEquals(com.leaf.filemaster.appmanager.bean.ApkBean.TYPE_APK_STATUS_UNINSTALL, file.status);
    }

    @Test
    public void syncServiceFillsTheAppsTable() throws Exception {
        // Creates the service and starts it once with flags 0 and start id 1, then settle waits
        // for the work it posted.
        Robolectric.buildService(SyncService.class, new Intent()).create().startCommand(0, 1);
        Phone.settle();
        Cursor system = AppsDBManager.getSystemApps(RuntimeEnvironment.getApplication());
        // Settings is the only system package installed, so one system row is expected.
        assertEquals(1, system.getCount());
        system.close();
    }
}
