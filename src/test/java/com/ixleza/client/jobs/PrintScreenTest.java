/*
 * Checks the screenshot tool and the FileUtils image store behind it. The first test asks a
 * Windows stub desktop for captures through the refresh button and waits for each one to be saved.
 * It then compares the shown bitmap with the saved files while stepping, pinch-zooming and
 * deleting; pinch() and event() build its two-finger sequences with fixed timestamps. The second
 * test writes to both storages directly and checks listing order, reading and deleting. Native
 * graphics mode gives the bitmaps real pixels for sameAs() to compare.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.DesktopServer;

/** Job 6: Print screen asks the desktop for its picture, shows, zooms, saves, browses and deletes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintScreenTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void capturesAreShownZoomedSavedBrowsedAndDeleted() throws Exception {
        TestApp.storeUser("token-1", "7", "user@example.com");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            TestApp.openTool(main.findViewById(R.id.screen1), 7);
            ImageView picture = (ImageView) main.findViewById(R.id.screenshot);
            FileUtils saved = new FileUtils(main);

            main.findViewById(R.id.refresh).performClick();
            assertNotNull(desktop.await("SCREENSHOT", 5000));
            // The second refresh is clicked only once the first capture is saved, so the saved
            // count steps from 1 to 2.
            TestApp.waitFor(() -> saved.getImages().length == 1);
            main.findViewById(R.id.refresh).performClick();
            TestApp.waitFor(() -> saved.getImages().length == 2);
            File[] files = saved.getImages();
            assertEquals(480, shown(picture).getWidth());
            // getImages() lists the oldest first, so files[1] is the second capture, which is what
            // the view shows once it arrives.
            assertTrue(shown(picture).sameAs(saved.getImage(files[1].getName())));

            // previous and next step through the saved files in that same order.
            main.findViewById(R.id.previous).performClick();
            assertTrue(shown(picture).sameAs(saved.getImage(files[0].getName())));
            main.findViewById(R.id.next).performClick();
            assertTrue(shown(picture).sameAs(saved.getImage(files[1].getName())));

            // The fitted scale is the baseline; the zoom is expected to stay between it and four
            // times it.
            float fitted = scale(picture);
            // Spreading from 100 to 300 px zooms past 1.5 times. Spreading from 100 to 1000 px
            // stops at exactly four times, and closing from 1000 to 100 px stops back at the
            // fitted scale.
            pinch(picture, 100, 300);
            assertTrue(scale(picture) > fitted * 1.5f);
            pinch(picture, 100, 1000);
            assertEquals(fitted * 4, scale(picture), 0.01f);
            pinch(picture, 1000, 100);
            assertEquals(fitted, scale(picture), 0.01f);

            // Trash removes the shown, newer file; the one left is then listed alone and shown.
            main.findViewById(R.id.trash).performClick();
            assertEquals(1, saved.getImages().length);
            assertEquals(files[0].getName(), saved.getImages()[0].getName());
            assertTrue(shown(picture).sameAs(saved.getImage(files[0].getName())));
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void capturesOfBothStoragesAreListedOldestFirst() {
        FileUtils saved = new FileUtils(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // One file goes into each storage, and getImages() is expected to list both together.
        assertTrue(saved.saveImageToExternalStorage(bitmap, "1.png"));
        assertTrue(saved.saveImageToInternalStorage(bitmap, "2.png"));
        // The entry listed second is made the older one, so sorting by modification time must move
        // it to the front; the assertion expects that entry to be 2.png.
        saved.getImages()[0].setLastModified(2000000);
        saved.getImages()[1].setLastModified(1000000);
        File[] files = saved.getImages();
        assertEquals("2.png", files[0].getName());
        assertEquals(4, saved.getImage("2.png").getWidth());
        saved.deleteImage(files[0]);
        assertEquals(1, saved.getImages().length);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // getValues fills the nine matrix values row by row, and MSCALE_X picks the horizontal
        // scale.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on a horizontal line, from span apart to span2 apart. */
    private static void pinch(ImageView view, float span, float span2) {
        // The fingers sit symmetric about x 150 on y 100; for span 100 they start at 100 and 200.
        float c = 150;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, c - span / 2));
        // ACTION_POINTER_DOWN with index 1 adds the second finger at time 10.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, c - span / 2, c + span / 2));
        for (int i = 1; i <= 10; i++) {
            // Ten moves widen the gap linearly at times 20 to 110; for 100 to 300 the spans are
            // 120, 140 and so on up to 300.
            float s = span + (span2 - span) * i / 10;
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + i * 10, c - s / 2, c + s / 2));
        }
        // The second finger lifts at time 130 and the first at 140, both at the final span.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, c - span2 / 2, c + span2 / 2));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, c - span2 / 2));
    }

    private static MotionEvent event(int action, long time, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event has down time 0 and no source flags; the caller supplies the event time.
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
