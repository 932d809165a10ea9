/*
 * Robolectric tests of start-up through TestApp.launch, which starts SplashScreenActivity and
 * returns the screen that it opens. With no stored login the first screen must be SigninActivity,
 * and it is drawn to a PNG file. With a user stored beforehand it must be MainActivity. Native
 * graphics mode makes drawing the decor view produce real pixels.
 */
package com.ixleza.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;

import stubserver.ApiServer;
import stubserver.DesktopServer;

/**
 * Start-up from the launcher. The README's start command runs start(): both stand-ins up, the
 * app routed to its first screen, and that screen written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void start() throws Exception {
        // Both servers start before launch so that start-up finds them; this port must match the
        // app's api_url for requests to reach the ApiServer.
        ApiServer api = new ApiServer(64650, Paths.get("stubs/api"));
        DesktopServer desktop = new DesktopServer(64641, 64640, "windows", null);
        api.start();
        desktop.start();
        try {
            Activity first = TestApp.launch();
            // Written before the assert, so the picture exists even when the wrong screen opened.
            writePng(first, new File("target/start.png"));
            assertEquals(SigninActivity.class, first.getClass());
        } finally {
            // In finally, so that both servers release their ports even when launch or the assert
            // fails.
            desktop.stop();
            api.stop();
        }
    }

    @Test
    public void storedLoginOpensTheMainScreenWithItsPanel() {
        // Stored before launch, as an earlier sign-in would have left it.
        TestApp.storeUser("token-1", "7", "user@example.com");
        Activity first = TestApp.launch();
        assertEquals(MainActivity.class, first.getClass());
        assertNotNull(first.findViewById(R.id.screen1));
        assertEquals("user@example.com", com.ixleza.client.server.Authorization.getInstance(first).getCurrentUser().getEmail());
    }

    static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) because createBitmap rejects zero sizes, which a decor view that was
        // never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; try-with-resources closes the
            // stream even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
