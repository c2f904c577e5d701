/*
 * Deletes camera images one at a time from the image viewer, some directly and some to the recycle
 * bin, then works the recycle bin screen: date groups, per-group select switches, restore and
 * permanent delete. The files' modification times are staggered, so each fresh launch shows the
 * next-newest remaining image in the home strip. The test calls Phone.setUp itself, since the
 * class has no @Before. It also edits one row of the trash content provider directly to age it.
 * Native graphics let Bitmap.compress write real image data.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;

import com.leaf.filemaster.databases.libcore.io.DataCacheUtil;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.databases.recycle.TrashImagesDBManager;
import com.leaf.filemaster.recycle.RecycleBinActivity;
import com.leaf.filemaster.recycle.bean.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Deleting images to the recycle bin from the image viewer, and the recycle bin screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecycleBinTest {

    /** Opens the newest image in the viewer from the home strip and deletes it. */
    private static void deleteNewestFromViewer(boolean toRecycleBin) throws Exception {
        // Each call launches the app afresh, so home_image_1 shows the newest image still on
        // storage.
        Activity home = Phone.launch();
        home.findViewById(R.id.home_image_1).performClick();
        Activity viewer = Phone.next(home);
        viewer.findViewById(R.id.operation_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(toRecycleBin ? R.id.dialog_recycle_layout : R.id.dialog_direct_layout).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Lets the delete and the backup finish before the next launch reads storage.
        Phone.settle();
    }

    /**
     * Reads the ImageInfo tag of each visible cell, so cells in a hidden group are not counted.
     */
    private static List<String> binNames(Activity bin) {
        List<String> names = new ArrayList<>();
        for (View check : Phone.all(bin.getWindow().getDecorView(), R.id.checkbox)) {
            names.add(((ImageInfo) check.getTag()).imageName);
        }
        return names;
    }

    /**
     * Throws instead of returning null, so a missing name fails with that name in the message.
     */
    private static View checkOf(Activity bin, String name) {
        for (View check : Phone.all(bin.getWindow().getDecorView(), R.id.checkbox)) {
            if (name.equals(((ImageInfo) check.getTag()).imageName)) {
                return check;
            }
        }
        throw new AssertionError(name + " not in the bin");
    }


    @Test
    public void recycledImagesAreListedRestoredAndDeletedForGood() throws Exception {
        Phone.setUp();
        // Times run kept (300 s ago), gone, first, old, direct (now), so the deletes below take
        // direct, old, first, then gone; kept is never touched and the bin ends with three rows.
        File kept = Phone.putImage("DCIM/Camera/kept.jpg", Color.GREEN, 40, 30);
        kept.setLastModified(System.currentTimeMillis() - 300000);
        File gone = Phone.putImage("DCIM/Camera/gone.jpg", Color.BLACK, 40, 30);
        gone.setLastModified(System.currentTimeMillis() - 200000);
        File first = Phone.putImage("DCIM/Camera/first.jpg", Color.RED, 40, 30);
        first.setLastModified(System.currentTimeMillis() - 100000);
        File older = Phone.putImage("DCIM/Camera/old.jpg", Color.YELLOW, 40, 30);
        older.setLastModified(System.currentTimeMillis() - 50000);
        File direct = Phone.putImage("DCIM/Camera/direct.jpg", Color.BLUE, 40, 30);

        deleteNewestFromViewer(false);
        assertFalse(direct.exists());
        deleteNewestFromViewer(true);
        deleteNewestFromViewer(true);
        assertFalse(first.exists());
        deleteNewestFromViewer(true);
        assertFalse(gone.exists());

        // A row recycled three days ago, in a group of its own and outside a one-day count.
        android.content.ContentValues old = new android.content.ContentValues();
        // Ages old.jpg's row by three days: a window of 1 then counts only the two rows from
        // today, and a window of 4 counts all three.
        old.put(TrashImagesContentProvider.DELETE_TIME, System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS);
        RuntimeEnvironment.getApplication().getContentResolver().update(TrashImagesContentProvider.getURI(
                RuntimeEnvironment.getApplication(), TrashImagesContentProvider.TYPE_TRASH_IMAGES), old,
                TrashImagesContentProvider.FILE_NAME + " = ?", new String[]{"old.jpg"});
        assertEquals(2, TrashImagesDBManager.getTrashImagesCount(RuntimeEnvironment.getApplication(), 1));
        assertEquals(3, TrashImagesDBManager.getTrashImagesCount(RuntimeEnvironment.getApplication(), 4));

        Activity bin = Phone.openFromHome("Recycle bin");
        assertTrue(bin instanceof RecycleBinActivity);
        assertNotNull(Phone.withText(bin.getWindow().getDecorView(), "Today"));
        assertEquals(3, binNames(bin).size());

        // A cell ticked in one group leaves the other group's switch working.
        View oldGroup = Phone.all(bin.getWindow().getDecorView(), R.id.pictureSelected).get(1);
        oldGroup.performClick();
        Phone.settle();
        assertTrue(checkOf(bin, "old.jpg").isSelected());
        // A tick on gone.jpg in the today group must not stop old.jpg's group switch from turning
        // back off; the second tap on gone.jpg clears it so nothing stays selected.
        checkOf(bin, "gone.jpg").performClick();
        Phone.settle();
        oldGroup.performClick();
        Phone.settle();
        assertFalse(checkOf(bin, "old.jpg").isSelected());
        checkOf(bin, "gone.jpg").performClick();
        assertTrue(binNames(bin).contains("first.jpg"));
        assertFalse(binNames(bin).contains("direct.jpg"));
        // The thumbnail is the backed-up copy.
        File backup = new File(DataCacheUtil.getImageUrl(first.getParent(), "first.jpg"));
        assertTrue(backup.length() > 0);

        // Nothing selected: only the hint.
        Phone.tap(bin.findViewById(R.id.restore));
        assertEquals("Select an item first", ShadowToast.getTextOfLatestToast());

        checkOf(bin, "first.jpg").performClick();
        Phone.tap(bin.findViewById(R.id.restore));
        Phone.settle();
        // first.jpg exists again with content and is back in the media store under its _data path,
        // leaving two rows in the trash.
        assertTrue(first.length() > 0);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{first.getPath()}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(2, TrashImagesDBManager.getTrashImagesCount(bin));

        // Deleting gone.jpg and old.jpg for good empties the trash table and the backup, keeps the
        // original absent and shows the empty layout.
        checkOf(bin, "gone.jpg").performClick();
        checkOf(bin, "old.jpg").performClick();
        Phone.tap(bin.findViewById(R.id.delete));
        Phone.settle();
        assertEquals(0, TrashImagesDBManager.getTrashImagesCount(bin));
        assertFalse(new File(DataCacheUtil.getImageUrl(gone.getParent(), "gone.jpg")).length() > 0);
        assertFalse(gone.exists());
        assertEquals(View.VISIBLE, bin.findViewById(R.id.empty_layout).getVisibility());
    }
}
