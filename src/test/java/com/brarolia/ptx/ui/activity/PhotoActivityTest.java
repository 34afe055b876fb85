/*
 * Tests the multi-image picker screen against a fake device gallery made of three generated PNGs.
 * setUp writes the images, puts their paths into a cursor and registers a content provider under
 * the "media" authority, so the screen's gallery query returns those rows. The screen is opened
 * with a limit of 2 and bus code 111; its result arrives on this test's subscribers, which store
 * each payload in posted under its code. One test checks the limit and the order of the confirmed
 * list, the other checks that closing without choosing posts code 296 instead.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.darsh.multipleimageselect.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * Payload stored under the bus code it came with, so a test can check both which code was
     * posted and what it carried.
     */
    private final Map<Integer, Object> posted = new HashMap<>();
    /**
     * File paths in the same order as the cursor rows, so they match the grid positions.
     */
    private final List<String> paths = new ArrayList<>();

    @RxSubscribe(code = 111, observeOnThread = EventThread.MAIN)
    public void chosen(ArrayList<Image> images) {
        posted.put(111, images);
    }

    @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
    public void cancelled(String s) {
        posted.put(296, s);
    }

    /** 设备相册（MediaStore）里的三张图 */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider, and setUp refills it before each test.
         */
        static MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Media.cursor = new MatrixCursor(new String[]{"_data"});
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            // Each image is a 40 by 30 PNG from BigImageActivity2Test.noisyPng, written to the app
            // cache.
            File file = BigImageActivity2Test.noisyPng(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 40, 30);
            paths.add(file.getPath());
            Media.cursor.addRow(new Object[]{file.getPath()});
        }
        // Robolectric routes queries for the "media" authority to this provider, giving the screen
        // a gallery of exactly three images.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        RxBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
    }

    private PhotoActivity open() {
        // "num" caps the selection at 2 and "rxBusCode" chooses the code the chosen list is posted
        // with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("num", 2).putExtra("rxBusCode", 111);
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    @Test
    public void checksAtMostNumAndConfirmPostsTheChosenImages() {
        PhotoActivity activity = open();
        GridView grid = activity.findViewById(R.id.photo_gv);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        // With items 0 and 2 already checked, the third click goes over the limit of 2: it shows
        // the toast and leaves item 1 unchecked.
        grid.getChildAt(1).performClick();
        TestBackend.waitFor(() -> "最多选择2张".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Image) grid.getAdapter().getItem(1)).isSelected);
        activity.findViewById(R.id.confirm_tv).performClick();
        TestBackend.waitFor(() -> posted.containsKey(111));
        List<String> chosen = new ArrayList<>();
        for (Image image : (ArrayList<Image>) posted.get(111)) {
            chosen.add(image.path);
        }
        // The posted list follows grid order 0 then 2, and no cancel code is posted next to it.
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), chosen);
        assertTrue(activity.isFinishing());
        assertFalse(posted.containsKey(296));
    }

    @Test
    public void closedWithNothingChosenPosts296() {
        PhotoActivity activity = open();
        // Leaving through the title's left button with nothing checked posts 296 and finishes the
        // screen.
        activity.findViewById(R.id.public_title_left).performClick();
        TestBackend.waitFor(() -> posted.containsKey(296));
        assertTrue(activity.isFinishing());
        assertFalse(posted.containsKey(111));
    }
}
