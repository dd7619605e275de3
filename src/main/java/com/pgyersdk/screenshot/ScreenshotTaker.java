/*
 * Takes a screenshot of an activity and saves it, reporting the saved file's Uri or any failure to
 * one callback. It prepares the activity, gets the shared ScreenshotManager bound to it, and
 * starts a capture. It then attaches a listener that passes the bitmap to ScreenshotSaver. Capture
 * and save errors both go to onError.
 */
package com.pgyersdk.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pgyersdk.screenshot.listener.BitmapListener;
import com.pgyersdk.utils.ActivityUtils;

public class ScreenshotTaker {
  public interface ScreenshotCallback {
    void onSuccess(Uri uri);

    void onError(Throwable error);
  }

  public static synchronized void captureScreenshot(
      final Activity activity, final ScreenshotCallback callback) {
    // Returns without calling the callback at all when there is no usable activity.
    if (activity == null || activity.isFinishing()) return;

    ActivityUtils.prepare(activity);
    ScreenshotManager manager = ScreenshotManager.getInstance(activity);
    // Setting the listener replaces the manager's only listener, so results of an earlier capture
    // that is still pending also go to this callback.
    manager.captureScreen()
        .setListener(
            new BitmapListener() {
              @Override
              public void onBitmap(Bitmap bitmap) {
                // The application context is used for storage paths, so saving does not use the
                // activity's own context.
                ScreenshotSaver.saveBitmap(
                    bitmap,
                    activity.getApplicationContext(),
                    new ScreenshotSaver.SaveCallback() {
                      @Override
                      public void onSaved(Uri uri) {
                        callback.onSuccess(uri);
                      }

                      @Override
                      public void onSaveError(Throwable t) {
                        callback.onError(t);
                      }
                    });
              }

              // Capture failures are passed to the caller's onError, as are save failures.
              @Override
              public void onError(Throwable e) {
                callback.onError(e);
              }
            });
  }
}
