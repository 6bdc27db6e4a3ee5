/*
 * Robolectric tests of the album screen, which lists ".mp4" files on a video tab and
 * "_capture.jpg" files on a photo tab. Each test writes files into the album folder and opens the
 * screen on that folder through the "path" extra. It then drives tab clicks, row clicks and the
 * share and delete buttons of each row. Viewing and sharing must use content URIs from the app's
 * file provider. The last test deletes the files and the folder behind the screen's back, then
 * checks that a recycled row deletes its own entry.
 */
package com.taltavik.athome.avs.otg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taltavik.athome.avs.otg.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album list: videos and photos on two tabs, each row deletable, shareable and viewable. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    /**
     * The content URIs the screen hands to other apps must start with this prefix rather than be
     * plain file paths.
     */
    private static final String PROVIDER = "content://com.taltavik.athome.avs.otg.fileprovider/";
    private File album;

    @Before
    public void setUp() {
        // Taken again before each test, so every test works on the folder the app itself uses.
        album = new File(FileUtils.getAlbumPath(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void listsVideosAndPhotosOnTwoTabsWithRowActions() throws IOException {
        File video = new File(album, "20240131120000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        File photo = new File(album, "20240131120100_capture.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is written as a real JPEG of 64 by 48 pixels so it decodes as an image;
            // the video only needs 2048 bytes to be listed.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalVideoActivity list = open();
        ListView videos = list.findViewById(R.id.listView);
        ListView photos = list.findViewById(R.id.listView_pic);
        // One file per tab: the .mp4 goes to the video list and the _capture.jpg to the photo
        // list.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(1, photos.getAdapter().getCount());

        // The tabs toggle which list is visible; the hidden one is GONE, not just invisible.
        list.findViewById(R.id.tv_pic).performClick();
        assertEquals(View.GONE, videos.getVisibility());
        assertEquals(View.VISIBLE, photos.getVisibility());
        list.findViewById(R.id.tv_video).performClick();
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, photos.getVisibility());

        shadowOf(videos).performItemClick(0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString().startsWith(PROVIDER));
        // The URI names the file under a "/Camera/" path of the provider.
        assertTrue(view.getData().toString().endsWith("/Camera/" + video.getName()));

        row(videos).findViewById(R.id.videolist_cell_forward).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share chooser wraps an ACTION_SEND whose stream is the same provider URI that
        // viewing used.
        assertEquals(view.getData(), stream);

        // The delete button removes both the file on disk and the adapter entry.
        row(videos).findViewById(R.id.videolist_cell_arrow).performClick();
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getCount());
        list.findViewById(R.id.tv_pic).performClick();
        row(photos).findViewById(R.id.videolist_cell_arrow).performClick();
        assertFalse(photo.exists());
        assertEquals(0, photos.getAdapter().getCount());
    }

    @Test
    public void emptyAlbumShowsEmptyLists() {
        LocalVideoActivity list = open();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(0, ((ListView) list.findViewById(R.id.listView_pic)).getAdapter().getCount());
        // delete succeeds only on an empty folder, which holds here since nothing was written; the
        // screen must then open on a folder that does not exist.
        assertTrue(album.delete()); // a folder not made yet
        list = open();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void rowOfAFileGoneMeanwhileDeletesItsOwnEntry() throws IOException {
        // Two files per kind give each list two rows, so a row view can be reused for the second
        // position.
        for (String name : new String[]{"20240131120000.mp4", "20240131120200.mp4",
                "20240131120100_capture.jpg", "20240131120300_capture.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                out.write(new byte[2048]);
            }
        }
        LocalVideoActivity list = open();
        ListView[] lists = {list.findViewById(R.id.listView), list.findViewById(R.id.listView_pic)};
        View[] rows = new View[lists.length];
        for (int i = 0; i < lists.length; i++) {
            // Row views for position 0 are built while the files still exist.
            rows[i] = lists[i].getAdapter().getView(0, null, lists[i]);
        }
        for (File f : album.listFiles()) {
            f.delete();
        }
        assertTrue(album.delete()); // the album removed outside the app
        for (int i = 0; i < lists.length; i++) {
            ListAdapter adapter = lists[i].getAdapter();
            Object first = adapter.getItem(0);
            // The row built for position 0 is passed as convertView for position 1. Its delete
            // button must remove entry 1 and not the stale entry 0: the two entries drop to one,
            // and the first stays first even though no file remains to delete.
            adapter.getView(1, rows[i], lists[i]).findViewById(R.id.videolist_cell_arrow).performClick();
            assertEquals(1, adapter.getCount());
            assertEquals(first, adapter.getItem(0));
        }
    }

    private LocalVideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoActivity.class)
                .putExtra("path", album.getAbsolutePath());
        // setup runs the activity through create, start and resume, so the lists are filled before
        // it returns.
        return Robolectric.buildActivity(LocalVideoActivity.class, intent).setup().get();
    }

    /** The first row as the list shows it. */
    private static View row(ListView list) {
        // A ListView creates its child rows only during layout, so it is measured exactly at 480
        // by 800 and laid out before the first child is taken.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }
}
