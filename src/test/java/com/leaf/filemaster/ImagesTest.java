/*
 * Tests the image screens against real image files that Phone.putImage writes: albums and their
 * contents, the all-photos grid with its date sections, the full-screen viewer and the duplicate
 * finder. setUp writes three camera pictures and one in Pictures/Trips, dating one.jpg and two.jpg
 * three days before other.jpg and sea.png so the pictures fall under two dates. one.jpg and
 * two.jpg differ only slightly in colour, and the duplicate finder must group them. Screens are
 * reached by clicks from home or through the IntentSkip helpers, and Phone.next returns each
 * started activity.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.duplimage.DuplimageActivity;
import com.leaf.filemaster.duplimage.helper.DuplimageFingerHelper;
import com.leaf.filemaster.image.GalleryActivity;
import com.leaf.filemaster.image.ImageAllActivity;
import com.leaf.filemaster.image.ImageHomeActivity;
import com.leaf.filemaster.image.ImagesBucketActivity;
import com.leaf.filemaster.image.ImagesViewPageActivity;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.IntentSkip;
import com.leaf.filemaster.utility.SharePre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Albums, all photos, the image viewer and the duplicate finder, on real image files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * The picture files are kept for the asserts that check deletion on disk; other.jpg also leads
     * to the storage root, three parents up.
     */
    private File camera1;
    private File camera2;
    private File other;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        long now = System.currentTimeMillis();
        // one.jpg and two.jpg date from three days before the others.
        long older = now - 3 * 24 * 3600000L;
        camera1 = Phone.putImage("DCIM/Camera/one.jpg", Color.BLACK, Color.WHITE, false, 80, 60);
        // The offsets 300000 and 200000 keep one.jpg 100 s before two.jpg, both inside the older
        // date.
        camera1.setLastModified(older - 300000);
        camera2 = Phone.putImage("DCIM/Camera/two.jpg", Color.rgb(10, 10, 10), Color.WHITE, false, 80, 60);
        camera2.setLastModified(older - 200000);
        other = Phone.putImage("DCIM/Camera/other.jpg", Color.BLACK, Color.WHITE, true, 80, 60);
        other.setLastModified(now - 100000);
        Phone.putImage("Pictures/Trips/sea.png", Color.BLUE, 30, 30);
    }



    @Test
    public void albumsListFoldersAndOpenOneToSelectShareAndDelete() throws Exception {
        Activity images = Phone.openFromHome("Images");
        assertTrue(images instanceof ImageHomeActivity);
        assertNotNull(Phone.withText(Phone.root(images), "Camera"));
        // 3 is the Camera album's count of pictures.
        assertNotNull(Phone.withText(Phone.root(images), "3"));
        ListView albums = (ListView) images.findViewById(R.id.listview);
        // Finds the Trips row among the visible children; the click below passes that child as its
        // view.
        int trips = -1;
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (Phone.withText(albums.getChildAt(i), "Trips") != null) {
                trips = i;
            }
        }
        albums.performItemClick(albums.getChildAt(trips), trips, trips);
        Activity bucket = Phone.next(images);
        assertTrue(bucket instanceof ImagesBucketActivity);
        assertEquals("Trips", bucket.getTitle().toString());
        assertNotNull(Phone.withText(Phone.root(bucket), "sea.png"));

        // Ticking the first check box shows the operation bar, and share then carries one stream
        // for the one ticked picture.
        Phone.all(Phone.root(bucket), R.id.checkbox).get(0).performClick();
        assertEquals(View.VISIBLE, bucket.findViewById(R.id.operation_layout).getVisibility());
        bucket.findViewById(R.id.image_share).performClick();
        Intent share = shadowOf(bucket).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        bucket.findViewById(R.id.image_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row with id dialog_direct_layout is chosen before OK; afterwards sea.png is gone
        // from disk.
        dialog.findViewById(R.id.dialog_direct_layout).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        // Three parents up from other.jpg, past Camera and DCIM, is the storage root.
        assertFalse(new File(other.getParentFile().getParentFile().getParentFile(), "Pictures/Trips/sea.png").exists());

        // Leaving the album closes its grid's cursor.
        android.database.Cursor rows = ((android.widget.CursorAdapter) ((android.widget.GridView) bucket
                .findViewById(R.id.image_gridview)).getAdapter()).getCursor();
        // Destroying the activity through the instrumentation must close the cursor the grid
        // adapter held.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bucket);
        assertTrue(rows.isClosed());
    }

    @Test
    public void allPhotosSelectByEditThenShareAndDelete() throws Exception {
        Activity home = Phone.launch();
        // skip2AllImage opens the image home on its page 1, where Edit is shown.
        IntentSkip.skip2AllImage(home);
        ImageHomeActivity images = (ImageHomeActivity) Phone.next(home);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.viewPager)).getCurrentItem());
        TextView edit = (TextView) images.findViewById(R.id.edit);
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.performClick();
        Phone.settle();
        assertEquals("Cancel", edit.getText().toString());
        View bar = images.findViewById(R.id.id_operation_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        List<View> checks = Phone.all(Phone.root(images), R.id.checkbox);
        // Four check boxes, one per picture written in setUp.
        assertEquals(4, checks.size());
        for (View check : checks) {
            if ("other.jpg".equals(((ImageInfo) check.getTag()).imageName)) {
                check.performClick();
            }
        }
        Phone.tap(bar.findViewById(R.id.operation_share));
        Intent share = shadowOf(images).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Back leaves the selection first.
        Phone.back(images);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Edit", edit.getText().toString());
        assertFalse(images.isFinishing());

        edit.performClick();
        Phone.settle();
        // Edit starts a fresh selection, then the helper deletes; other.jpg and one.jpg must leave
        // the disk.
        deleteNewestDateAndOne(images, R.id.dialog_direct_layout);
        assertFalse(other.exists());
        assertFalse(camera1.exists());
    }

    /**
     * Selects the newest date by its switch and one.jpg of the older date, deletes them in the way
     * that the dialog's row chooses, and checks that only two.jpg stays listed.
     */
    private void deleteNewestDateAndOne(Activity screen, int way) throws Exception {
        // The first pictureSelected switch belongs to the newest date, which holds other.jpg and
        // sea.png; with one.jpg from the older date that is three of the four, so only two.jpg
        // stays.
        Phone.all(Phone.root(screen), R.id.pictureSelected).get(0).performClick();
        Phone.settle();
        for (View check : Phone.all(Phone.root(screen), R.id.checkbox)) {
            if ("one.jpg".equals(((ImageInfo) check.getTag()).imageName)) {
                check.performClick();
            }
        }
        Phone.tap(screen.findViewById(R.id.operation_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        // Each ivIcon's tag is the path of the picture it shows.
        List<View> icons = Phone.all(Phone.root(screen), R.id.ivIcon);
        assertEquals(1, icons.size());
        assertEquals(camera2.getPath(), icons.get(0).getTag());
        // The emptied selection hides the bar.
        assertEquals(View.GONE, screen.findViewById(R.id.id_operation_layout).getVisibility());
    }

    /**
     * Sends a down and an up at (10, 10), 20 ms apart, straight to view; downTime lets the caller
     * space taps out.
     */
    private static void tapAt(View view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void viewerSwipesTogglesBarsZoomsAndShowsDetails() throws Exception {
        Activity home = Phone.launch();
        IntentSkip.skip2ViewPageDetails(home, 1, 0, 1, null);
        ImagesViewPageActivity viewer = (ImagesViewPageActivity) Phone.next(home);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The viewer opens at index 1 of the four pictures, titled 2/4: position plus one over
        // count.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/4", viewer.getTitle().toString());

        PhotoView photo = null;
        // Several pages may be inflated; photo ends as the last id_image that has a drawable.
        for (View view : Phone.all(Phone.root(viewer), R.id.id_image)) {
            if (((ImageView) view).getDrawable() != null) {
                photo = (PhotoView) view;
            }
        }
        assertNotNull(photo);
        // A single tap hides the bars, another brings them back.
        long t = SystemClock.uptimeMillis();
        tapAt(photo, t);
        Phone.settle();
        assertEquals(View.GONE, viewer.findViewById(R.id.operation_layout).getVisibility());
        assertEquals(View.GONE, viewer.toolBar.getVisibility());
        tapAt(photo, t + 2000);
        Phone.settle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.operation_layout).getVisibility());
        assertEquals(View.VISIBLE, viewer.toolBar.getVisibility());

        // A double tap zooms, and the mode is kept.
        tapAt(photo, t + 4000);
        tapAt(photo, t + 4100);
        Phone.settle();
        assertEquals(ImageView.ScaleType.CENTER_CROP, photo.getScaleType());
        // The zoom mode shows as CENTER_CROP and is stored as true under VIEW_GALLERY_TYPE in the
        // easyclean preferences.
        assertTrue(viewer.getSharedPreferences("easyclean", 0).getBoolean(SharePre.VIEW_GALLERY_TYPE, false));

        viewer.findViewById(R.id.operation_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertNotNull(details.findViewById(R.id.dialog_md5));
        // The shown picture may be a jpg or sea.png, so the path check accepts either extension.
        assertTrue(((TextView) details.findViewById(R.id.dialog_path)).getText().toString().endsWith(".jpg")
                || ((TextView) details.findViewById(R.id.dialog_path)).getText().toString().endsWith(".png"));
        details.dismiss();

        viewer.findViewById(R.id.operation_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(share);
    }

    @Test
    public void viewerOfALoneUnreadableImageStopsLoadingAndOutlivesItsDelete() throws Exception {
        // A .jpg holding text cannot be decoded; the viewer must still hide every loading spinner.
        Phone.putFile("Pictures/Broken/bad.jpg", "not an image");
        Activity home = Phone.launch();
        // home_image_1 opens it in the viewer as 1 of 1.
        home.findViewById(R.id.home_image_1).performClick();
        Activity viewer = Phone.next(home);
        assertEquals("1/1", viewer.getTitle().toString());
        for (View spinner : Phone.all(Phone.root(viewer), R.id.loading_progress)) {
            assertEquals(View.GONE, spinner.getVisibility());
        }

        viewer.findViewById(R.id.operation_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_direct_layout).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        // No image is left: the bar's buttons do nothing.
        viewer.findViewById(R.id.operation_delete).performClick();
        viewer.findViewById(R.id.operation_share).performClick();
        viewer.findViewById(R.id.operation_detail).performClick();
        // None of the three buttons may start an activity.
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void galleryAndAllImagesActivitiesOpen() throws Exception {
        // Home is launched first so app start-up has run before the two activities are built
        // directly.
        Phone.launch();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Phone.settle();
        assertNotNull(Phone.withText(Phone.root(gallery), "Camera"));
        Activity all = Robolectric.buildActivity(ImageAllActivity.class).setup().get();
        Phone.settle();
        // ImageAllActivity shows all four pictures.
        assertEquals(4, Phone.all(Phone.root(all), R.id.ivIcon).size());
        // A long press enters the selection under this host too.
        Phone.all(Phone.root(all), R.id.shade_layout).get(0).performLongClick();
        Phone.settle();
        // This run picks the dialog's dialog_recycle_layout row; other.jpg must still leave its
        // place on disk.
        deleteNewestDateAndOne(all, R.id.dialog_recycle_layout);
        assertFalse(other.exists());

        // Photos removed elsewhere leave the list when it reloads on resume.
        for (File photo : new File[]{camera1, camera2, new File(other.getParentFile().getParentFile().getParentFile(),
                "Pictures/Trips/sea.png")}) {
            photo.delete();
        }
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the list reload; with every picture gone the grid is empty
        // and empty_layout shows.
        instrumentation.callActivityOnPause(all);
        instrumentation.callActivityOnResume(all);
        Phone.settle();
        assertEquals(0, Phone.all(Phone.root(all), R.id.ivIcon).size());
        assertEquals(View.VISIBLE, all.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void duplicateFinderGroupsLookAlikesAndDeletes() throws Exception {
        // other.jpg was written with the flag set, and its fingerprint must differ from one.jpg's.
        assertNotEquals(DuplimageFingerHelper.generateFingerPrint(camera1.getPath()),
                DuplimageFingerHelper.generateFingerPrint(other.getPath()));
        // A second pair of look-alikes, the inverse of the first.
        File three = Phone.putImage("DCIM/Camera/three.jpg", Color.WHITE, Color.BLACK, false, 80, 60);
        File four = Phone.putImage("DCIM/Camera/four.jpg", Color.rgb(245, 245, 245), Color.BLACK, false, 80, 60);
        Activity finder = Phone.openFromHome("Duplicate photos");
        assertTrue(finder instanceof DuplimageActivity);
        List<String> grouped = new ArrayList<>();
        List<View> checks = Phone.all(Phone.root(finder), R.id.checkbox);
        for (View check : checks) {
            grouped.add(((ImageInfo) check.getTag()).imageName);
        }
        // Four pictures are grouped, and Group 2 is shown, so the new pair forms a second group.
        assertEquals(4, grouped.size());
        // one.jpg and two.jpg are either both in the first two slots or both outside them, so they
        // share a group.
        assertEquals(grouped.indexOf("one.jpg") < 2, grouped.indexOf("two.jpg") < 2);
        assertNotNull(Phone.withText(Phone.root(finder), "Group 2"));

        // The whole first group and one member of the second go in one delete.
        for (View check : checks.subList(0, 3)) {
            check.performClick();
        }
        Phone.tap(finder.findViewById(R.id.operation_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_direct_layout).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        Phone.settle();
        List<View> left = Phone.all(Phone.root(finder), R.id.checkbox);
        // Only the fourth box remains, and exactly one of the four grouped files is left on disk.
        assertEquals(1, left.size());
        assertEquals(grouped.get(3), ((ImageInfo) left.get(0).getTag()).imageName);
        int kept = 0;
        for (File file : new File[]{camera1, camera2, three, four}) {
            kept += file.exists() ? 1 : 0;
        }
        assertEquals(1, kept);
    }
}
