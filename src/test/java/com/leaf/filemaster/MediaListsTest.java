/*
 * Drives the music, video and document screens, reached from the launched home screen, over files
 * written to external storage. Each test writes files through Phone, opens a screen by its home
 * label and checks the rows. It then hands the screen to playSelectShareDelete, which plays a row,
 * selects rows, shares, deletes and leaves exactly one of the two files. setUp runs Phone.setUp
 * before every test, so permissions, storage sizes, the media provider and the battery broadcast
 * are in place before any activity is built.
 */
package com.leaf.filemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.leaf.filemaster.databases.recycle.TrashImagesDBManager;
import com.leaf.filemaster.document.DocumentActivity;
import com.leaf.filemaster.music.MusicActivity;
import com.leaf.filemaster.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music, video and document lists, on files placed on storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }



    /**
     * Casts the view found by id; the document screen reuses the music_list id, so each caller
     * passes the id for its screen.
     */
    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Runs the list jobs common to the three screens: play, select, share, back, delete with the
     * dialog's deleteChoice, or 0 where the dialog offers no recycle bin.
     */
    private static void playSelectShareDelete(Activity screen, int listId, String type, File first, File second,
                                              int deleteChoice) throws Exception {
        // The caller must have written exactly two files of the screen's kind, because every step
        // below works on rows 0 and 1.
        ListView list = list(screen, listId);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.empty_layout).getVisibility());

        // With nothing selected, a row tap plays it: the screen starts an ACTION_VIEW intent whose
        // MIME type starts with type, for example "audio/" for an .mp3.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getType(), play.getType().startsWith(type));

        View bar = screen.findViewById(R.id.operation_layout);
        // Ticking a checkbox enters selection mode and shows the operation bar; back then leaves
        // selection mode instead of finishing the activity, so isFinishing stays false.
        Phone.all(list, R.id.checkbox).get(0).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Phone.back(screen);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(screen.isFinishing());
        // Tapping the only selected row clears it and ends selection.
        Phone.all(list, R.id.checkbox).get(0).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.GONE, bar.getVisibility());

        // With both rows ticked, share starts a chooser whose wrapped EXTRA_INTENT carries one
        // stream per selected file, hence 2.
        Phone.all(list, R.id.checkbox).get(0).performClick();
        Phone.all(list, R.id.checkbox).get(1).performClick();
        screen.findViewById(R.id.operation_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Unticking row 1 leaves only row 0 for deletion; which file that is depends on the
        // screen's order, so the check below only needs exactly one of first and second to remain.
        Phone.all(list, R.id.checkbox).get(1).performClick();
        screen.findViewById(R.id.operation_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // deleteChoice taps the recycle-bin or direct option; with 0 the test instead checks that
        // the recycle option is hidden.
        if (deleteChoice != 0) {
            dialog.findViewById(deleteChoice).performClick();
        } else {
            assertEquals(View.GONE, dialog.findViewById(R.id.dialog_recycle_layout).getVisibility());
        }
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Lets the deletion run and post its list update before the file and row-count checks.
        Phone.settle();
        assertTrue(first.exists() != second.exists());
        assertEquals(1, list.getCount());
    }

    @Test
    public void musicPlaysSelectsSharesAndRecycles() throws Exception {
        // beta is 5 bytes ("ID3bb"), which is where "5 B" comes from; only alpha gets a duration,
        // and 83000 ms shows as 01:23 (83 s is 1 min 23 s).
        File a = Phone.putFile("Music/alpha.mp3", "ID3a");
        File b = Phone.putFile("Music/beta.mp3", "ID3bb");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "83000");
        Activity music = Phone.openFromHome("Music");
        assertTrue(music instanceof MusicActivity);
        assertNotNull(Phone.withText(Phone.root(music), "alpha"));
        assertNotNull(Phone.withText(Phone.root(music), "<unknown>"));
        assertNotNull(Phone.withText(Phone.root(music), "01:23"));
        assertNotNull(Phone.withText(Phone.root(music), "5 B"));
        // Recycling, unlike a direct delete, records the removed track in the trash database
        // counted below.
        playSelectShareDelete(music, R.id.music_list, "audio/", a, b, R.id.dialog_recycle_layout);
        assertEquals(1, TrashImagesDBManager.getTrashImagesCount(music));
    }

    @Test
    public void videoPlaysSelectsSharesAndDeletes() throws Exception {
        File a = Phone.putFile("Movies/one.mp4", "v1");
        File b = Phone.putFile("Movies/two.3gp", "v22");
        Activity video = Phone.openFromHome("Video");
        assertTrue(video instanceof VideoActivity);
        assertNotNull(Phone.withText(Phone.root(video), "one"));
        playSelectShareDelete(video, R.id.video_list, "video/", a, b, R.id.dialog_direct_layout);
    }

    @Test
    public void documentsSortAndWork() throws Exception {
        // c.zip is written but never listed; the default order puts b.pdf (13 bytes) ahead of
        // a.txt (1 byte), which is not name order.
        File pdf = Phone.putFile("Documents/b.pdf", "%PDF-1.4 long");
        File txt = Phone.putFile("Documents/a.txt", "t");
        Phone.putFile("Documents/c.zip", "zip");
        Activity documents = Phone.openFromHome("Documents");
        assertTrue(documents instanceof DocumentActivity);
        ListView list = list(documents, R.id.music_list);
        assertEquals(Arrays.asList("b.pdf", "a.txt"), names(list));

        // Picking name order in the sort dialog reorders the rows and stores 1 under
        // sort_type_file; the -1 default makes an unsaved value fail.
        assertTrue(shadowOf(documents).clickMenuItem(R.id.menu_sort));
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.radioGroup)).check(R.id.radio_name);
        Phone.settle();
        assertEquals(Arrays.asList("a.txt", "b.pdf"), names(list));
        assertEquals(1, documents.getSharedPreferences("easyclean", 0).getInt("sort_type_file", -1));

        // After the sort, a.txt is row 0, so the play intent must be text/plain; 0 because the
        // document delete dialog hides the recycle option.
        playSelectShareDelete(documents, R.id.music_list, "text/plain", txt, pdf, 0);
    }

    @Test
    public void emptyStateShowsWithoutFiles() throws Exception {
        // Built directly rather than from home, with no files written, so after settling the empty
        // layout shows.
        Activity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        Phone.settle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.empty_layout).getVisibility());
    }

    /**
     * Reads the visible name views in layout order, which follows the screen's sort order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View name : Phone.all(list, R.id.name)) {
            names.add(((android.widget.TextView) name).getText().toString());
        }
        return names;
    }
}
