/*
 * The score view is mounted through the React host, then an upload failure is reported from a
 * separate thread. The toast appears only once the main looper runs, which shows the result is
 * posted to the UI thread rather than handled on the caller's thread.
 */
package com.ralleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An upload result that arrives on the OSS SDK's thread reaches the mounted score view's record
 * bar on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUploadTest {

    @Test
    public void recordingUploadResultReachesTheRecordBarOnTheUiThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .createView("ScorePlay", null);
        shadowOf(Looper.getMainLooper()).idle();

        Thread sdkThread = new Thread(activity::onVideoUploadFailure);
        sdkThread.start();
        // Joining makes sure the call has returned before the toast is checked.
        sdkThread.join();
        // No toast yet: the worker thread only posted the result.
        assertNotEquals("上传失败", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}
