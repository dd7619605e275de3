/*
 * Places a blue TextView in a running activity, asks ScreenshotTaker to capture it, and checks the
 * callback's Uri. The saved file must follow the name pattern, sit in a folder named feedback and
 * begin with the JPEG start-of-image bytes.
 */
package com.pgyersdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTakerTest {

    @Test
    public void screenshotOfRunningActivityIsSavedAsJpeg() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText("feedback");
        text.setBackgroundColor(Color.BLUE);
        activity.setContentView(text);
        // The looper is drained so the view is laid out and drawn before the capture starts.
        shadowOf(Looper.getMainLooper()).idle();

        final Uri[] saved = new Uri[1];
        ScreenshotTaker.captureScreenshot(activity, new ScreenshotTaker.ScreenshotCallback() {
            @Override
            public void onSuccess(Uri uri) {
                saved[0] = uri;
            }

            @Override
            public void onError(Throwable error) {
                // Any reported error fails the test at once.
                throw new AssertionError(error);
            }
        });
        // Draining the looper again lets any work the capture posts, including the callback, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(saved[0]);
        File file = new File(saved[0].getPath());
        // The name must be bug_, then digits, then an underscore, then .jpg.
        assertTrue(file.getName().matches("bug_\\d+_\\.jpg"));
        assertEquals("feedback", file.getParentFile().getName());
        try (FileInputStream in = new FileInputStream(file)) {
            // FF D8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
