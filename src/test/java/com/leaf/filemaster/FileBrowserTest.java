/*
 * Drives the folder browser that FileActivity opens, on storage that setUp fills with a small
 * tree, through listing, opening, creating, selecting, sharing, deleting, copying, moving,
 * renaming, zip extraction and the storage dropdown. Each test acts only through views: row clicks
 * on the file ListView, clicks on bar buttons looked up in the activity, and dialog and popup
 * buttons fetched from the Robolectric shadows. It then checks both the real files under root and
 * the names the list shows. The helpers share the fields activity and list, so a test that builds
 * another activity must reassign list before listed, open or check read it.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.leaf.filemaster.file.FileActivity;
import com.leaf.filemaster.file.FileFragment;
import com.leaf.filemaster.file.FileManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device-folder browser (FileFragment with FileManager and EventHandler), as FileActivity
 * opens it without extras.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Read from Environment after Phone.setUp, so it is the directory the setUp files went into;
     * every path the tests check is built on it.
     */
    private File root;
    private FileActivity activity;
    /**
     * The browser's file list, which listed, open and check all read; two tests point it at the
     * list of another activity they build.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The files are written before the activity is built, so the first listing already holds
        // them. Their byte sizes (a.txt 1, b.txt 2, sub/c.txt 1) are what the detail dialog sums
        // later.
        Phone.setUp();
        root = Environment.getExternalStorageDirectory();
        Phone.putFile("Docs/b.txt", "bb");
        Phone.putFile("Docs/a.txt", "a");
        Phone.putFile("Docs/sub/c.txt", "c");
        Phone.putFile("notes.pdf", "%PDF");
        Phone.putFile("clip.mp4", "v");
        activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        Phone.settle();
        list = (ListView) activity.findViewById(R.id.select_file_lv);
    }

    /**
     * Clicks the row whose item equals name, with a null view and the position as id; positionOf
     * fails the test if the name is not in the current folder. On a folder this descends, on a
     * file it starts the opening intent.
     */
    private void open(String name) throws InterruptedException {
        int position = HomeTest.positionOf(list, name);
        list.performItemClick(null, position, position);
        Phone.settle();
    }

    /**
     * Collects the adapter's items in list order; each item is a file name as a String, which is
     * what the asserts compare against.
     */
    private ArrayList<String> listed() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    /** Ticks the row's check box, which enters multi-select. */
    private void check(String name) throws InterruptedException {
        // The row is made fresh by the adapter's getView instead of taken from the ListView's
        // children, so the row need not be laid out on screen to be ticked.
        int position = HomeTest.positionOf(list, name);
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.checkbox).performClick();
        Phone.settle();
    }

    private View bar(int id) {
        return activity.findViewById(id);
    }

    /** Ticks name, copies or moves it by the bar's button, and pastes it in the folder into. */
    private void pasteInto(String name, int button, String into) throws InterruptedException {
        // Order matters: the copy or move button holds the ticked item, open then enters the
        // target, which must be listed in the current folder, and operation_action pastes there.
        check(name);
        bar(button).performClick();
        open(into);
        bar(R.id.operation_action).performClick();
        Phone.settle();
    }

    /** A finger's tap on the window where the view is drawn: what lies on top takes it. */
    private void tapWhereDrawn(View view) throws InterruptedException {
        Phone.settle();
        // The finger lands at the view's centre in window coordinates: its top-left corner plus
        // half its width and height.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go to the window's root view rather than to view, so the hierarchy's own hit
        // testing picks the receiver and a view covered by another one does not get the tap; the
        // up follows the down by 50 ms.
        Phone.root(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Phone.root(activity).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.settle();
    }

    @Test
    public void listsOpensAndGoesBackUpWithTheBackKey() throws Exception {
        // At the storage root the list holds the top-level names written in setUp.
        assertTrue(listed().containsAll(Arrays.asList("Docs", "notes.pdf")));
        open("Docs");
        // Folders first, then files in the browser's sort.
        assertEquals(Arrays.asList("sub", "b.txt", "a.txt"), listed());
        // detail_label shows the full path of the folder now open.
        assertEquals(new File(root, "Docs").getPath(), ((TextView) activity.findViewById(R.id.detail_label)).getText().toString());

        // Back inside a folder goes up one level and keeps the activity open.
        Phone.back(activity);
        assertTrue(listed().contains("Docs"));
        assertFalse(activity.isFinishing());
        // At the storage root back leaves the screen.
        Phone.back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensAFileWithTheIntentOfItsExtension() throws Exception {
        open("notes.pdf");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertTrue(intent.getData().getPath().endsWith("/notes.pdf"));
        open("clip.mp4");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void createsAFileAndAFolderAndIgnoresAnEmptyName() throws Exception {
        // The floating button opens the naming dialog; by default OK creates a file, which appears
        // in the list after the settle.
        activity.findViewById(R.id.file_creation_floating).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText("new.txt");
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        assertTrue(new File(root, "new.txt").isFile());
        assertTrue(listed().contains("new.txt"));

        activity.findViewById(R.id.file_creation_floating).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Clicking the folder row switches the dialog to create a directory instead.
        dialog.findViewById(R.id.dialog_folder_layout).performClick();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText("Folder");
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        assertTrue(new File(root, "Folder").isDirectory());

        // Counts root's entries before an OK with the name left empty, so the asserts can show
        // that the dialog closes yet nothing is created.
        int before = root.list().length;
        activity.findViewById(R.id.file_creation_floating).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, root.list().length);
    }

    @Test
    public void selectsSharesAndDeletes() throws Exception {
        open("Docs");
        // Each tick adds a file to the selection, and a non-empty selection shows hidden_buttons.
        check("a.txt");
        check("b.txt");
        assertEquals(View.VISIBLE, bar(R.id.hidden_buttons).getVisibility());

        // Share starts a chooser whose EXTRA_INTENT is a SEND_MULTIPLE with one stream per ticked
        // file, here 2.
        bar(R.id.hidden_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Delete asks first and only the positive button removes the files; afterwards only sub
        // remains and the emptied selection hides the bar again.
        bar(R.id.hidden_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertFalse(new File(root, "Docs/a.txt").exists());
        assertFalse(new File(root, "Docs/b.txt").exists());
        assertEquals(Arrays.asList("sub"), listed());
        assertEquals(View.GONE, bar(R.id.hidden_buttons).getVisibility());
    }

    @Test
    public void copiesAndMovesIntoAnotherFolder() throws Exception {
        open("Docs");
        check("a.txt");
        // Copy holds the ticked file and shows the paste bar, which stays up while another folder
        // is opened.
        bar(R.id.hidden_copy).performClick();
        assertEquals(View.VISIBLE, bar(R.id.operation_copy_layout).getVisibility());
        open("sub");
        // Pasting in sub copies a.txt there and keeps the source; the list now shows sub, so the
        // a.txt it holds is the new copy, and the paste bar hides.
        bar(R.id.operation_action).performClick();
        Phone.settle();
        assertTrue(new File(root, "Docs/sub/a.txt").isFile());
        assertTrue(new File(root, "Docs/a.txt").isFile());
        assertTrue(listed().contains("a.txt"));
        assertEquals(View.GONE, bar(R.id.operation_copy_layout).getVisibility());

        // Back returns to Docs; a move then removes its source where the copy kept it.
        Phone.back(activity);
        pasteInto("b.txt", R.id.hidden_move, "sub");
        assertTrue(new File(root, "Docs/sub/b.txt").isFile());
        assertFalse(new File(root, "Docs/b.txt").exists());

        // A folder pastes into a sibling whose name starts with its own.
        Phone.putFile("Docs/sub 2/d.txt", "d");
        Phone.back(activity);
        // sub 2 begins with the text sub, and the paste must still go through: the whole tree of
        // sub, c.txt included, arrives as sub 2/sub.
        pasteInto("sub", R.id.hidden_copy, "sub 2");
        assertTrue(new File(root, "Docs/sub 2/sub/c.txt").isFile());
        Phone.back(activity);
        // Moving sub onto the same target after that copy still leaves its files under sub 2/sub
        // and must remove Docs/sub.
        pasteInto("sub", R.id.hidden_move, "sub 2");
        assertTrue(new File(root, "Docs/sub 2/sub/b.txt").isFile());
        assertFalse(new File(root, "Docs/sub").exists());
    }

    @Test
    public void renamesOneAndShowsDetailsOfOneAndOfSeveral() throws Exception {
        open("Docs");
        check("a.txt");
        // "More" takes a tap where it is drawn, not the + button.
        tapWhereDrawn(bar(R.id.hidden_overflow));
        // The overflow opens a PopupWindow, fetched from the application shadow as the latest one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pop_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // With one file ticked the details show its name, its MD5 and a permission string whose
        // first four characters are -rw-, the usual form for a regular file its owner can read and
        // write.
        assertEquals("a.txt", ((TextView) details.findViewById(R.id.dialog_name)).getText().toString());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ((TextView) details.findViewById(R.id.dialog_md5)).getText().toString());
        assertEquals("-rw-", ((TextView) details.findViewById(R.id.dialog_permission)).getText().toString().substring(0, 4));
        details.findViewById(R.id.dialog_ok).performClick();

        // The rename dialog opens filled with the current name; clearing it and pressing OK leaves
        // the file as it was.
        bar(R.id.hidden_overflow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.dialog_name);
        assertEquals("a.txt", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.dialog_ok).performClick();
        assertTrue(new File(root, "Docs/a.txt").exists());

        bar(R.id.hidden_overflow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_rename).performClick();
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_name)).setText("z.txt");
        // A non-empty name renames the file on disk and in the list.
        rename.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        assertTrue(new File(root, "Docs/z.txt").isFile());
        assertTrue(listed().contains("z.txt"));
        // The rename leaves the selection: the old path is no longer selected below.
        assertEquals(View.GONE, bar(R.id.hidden_buttons).getVisibility());

        // With a folder and a file ticked the popup hides the rename row, and its details describe
        // both items together.
        check("sub");
        check("b.txt");
        bar(R.id.hidden_overflow).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.rename_layout).getVisibility());
        menu.getContentView().findViewById(R.id.pop_detail).performClick();
        details = ShadowDialog.getLatestDialog();
        // sub holds c.txt (1 byte) and b.txt has 2 bytes.
        assertEquals("Files: 1,Folders: 1", ((TextView) details.findViewById(R.id.dialog_number)).getText().toString());
        // The size does descend into sub: 1 byte of c.txt plus 2 of b.txt gives 3 B.
        assertEquals("3 B", ((TextView) details.findViewById(R.id.dialog_size)).getText().toString());
    }

    /** Taps pack.zip and chooses "Extract to...", which holds it on the paste bar. */
    private void holdPackToExtract() throws InterruptedException {
        // The current folder must hold pack.zip; tapping it opens a choice dialog whose list item
        // 1 is the option picked here.
        open("pack.zip");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    }

    @Test
    public void extractsAZipHereOrHoldsItToExtractInAnotherFolder() throws Exception {
        // The zip is written with a single entry, inside/x.txt holding one byte, so extracting it
        // creates exactly one folder.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "Docs/pack.zip")));
        zip.putNextEntry(new ZipEntry("inside/x.txt"));
        zip.write("x".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        open("Docs");
        open("pack.zip");
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 0 extracts beside the zip, into Docs.
        choice.getListView().performItemClick(null, 0, 0);
        Phone.settle();
        assertTrue(new File(root, "Docs/inside/x.txt").isFile());
        assertTrue(listed().contains("inside"));

        // "Extract to..." holds it on the paste bar; Cancel ends the hold.
        holdPackToExtract();
        assertEquals(View.VISIBLE, bar(R.id.operation_copy_layout).getVisibility());
        // A touch where the button is drawn, not performClick, ends the hold here.
        tapWhereDrawn(bar(R.id.operation_cancel));
        assertEquals(View.GONE, bar(R.id.operation_copy_layout).getVisibility());
        holdPackToExtract();
        open("sub");
        // Pasting during a hold extracts into the open folder, sub, and keeps the zip.
        tapWhereDrawn(bar(R.id.operation_action));
        assertTrue(new File(root, "Docs/sub/inside/x.txt").isFile());
        assertTrue(new File(root, "Docs/pack.zip").isFile());
        assertEquals(View.GONE, bar(R.id.operation_copy_layout).getVisibility());

        // A Copy started during a hold ends it: Paste copies the ticked file and extracts nothing.
        Phone.back(activity);
        holdPackToExtract();
        // pasteInto ticks a.txt and presses Copy while the hold is active; a.txt arrives and no
        // second extraction nests inside within inside.
        pasteInto("a.txt", R.id.hidden_copy, "inside");
        assertTrue(new File(root, "Docs/inside/a.txt").isFile());
        assertFalse(new File(root, "Docs/inside/inside").exists());
    }

    @Test
    public void fileManagerActivityHandsTheBackKeyToItsFileTab() throws Exception {
        // FileManagerActivity hosts the browser as a pager tab; page 3 is selected and the file
        // list is taken from whichever child FileFragment is resumed.
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        Phone.settle();
        ((android.support.v4.view.ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(3);
        Phone.settle();
        ListView files = null;
        for (android.support.v4.app.Fragment f : ((com.leaf.filemaster.base.AbstractViewPageFragment) manager
                .getSupportFragmentManager().findFragmentById(R.id.content_frame)).getChildFragmentManager().getFragments()) {
            if (f instanceof FileFragment && f.isResumed()) {
                files = (ListView) f.getView().findViewById(R.id.select_file_lv);
            }
        }
        assertNotNull(files);
        // list is pointed at this tab's list so listed reads it.
        list = files;
        int position = HomeTest.positionOf(files, "Docs");
        files.performItemClick(null, position, position);
        assertTrue(listed().contains("sub"));
        // Back is handled by the tab: it goes up from Docs and leaves the activity running.
        Phone.back(manager);
        assertTrue(listed().contains("Docs"));
        assertFalse(manager.isFinishing());
    }

    /** A phone with a removable card beside its primary storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowCardContext extends ShadowContextImpl {
        /**
         * Set by the test before the activity is built; getExternalFilesDirs reads it on each
         * call.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Returns two app-files paths, the first under primary storage and the second under
            // card; with this second entry the browser offers the SD card, as the test below
            // checks.
            return new File[]{new File(Environment.getExternalStorageDirectory(), "Android/data/app"),
                    new File(card, "Android/data/app")};
        }
    }

    @Test
    @Config(shadows = ShadowCardContext.class)
    public void storageDropdownOpensTheChosenStorage() throws Exception {
        // The card sits beside root, so its contents stay apart from the primary tree; OnCard is
        // its only folder.
        ShadowCardContext.card = new File(root.getParentFile(), "card");
        new File(ShadowCardContext.card, "OnCard").mkdirs();
        // A new activity is built after card is set, replacing the one setUp made, and list is
        // read again from it.
        activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        Phone.settle();
        list = (ListView) activity.findViewById(R.id.select_file_lv);
        // With two storages the dropdown row shows and starts on Internal storage.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sdcard_select_layout).getVisibility());
        assertEquals("Internal storage", ((TextView) activity.findViewById(R.id.sdcard_path)).getText().toString());

        activity.findViewById(R.id.iv_popu).performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.file_select_popu_lv);
        assertEquals("SD card", choices.getItemAtPosition(1));
        // Choosing item 1 of the popup's list switches the label to SD card and lists the card's
        // top level.
        choices.performItemClick(null, 1, 1);
        Phone.settle();
        assertEquals("SD card", ((TextView) activity.findViewById(R.id.sdcard_path)).getText().toString());
        assertEquals(Arrays.asList("OnCard"), listed());
    }
}
