/*
 * Stand-in for the Pgyer feedback SDK's screenshot listener (not served by any registry).
 */
package com.pgyersdk.screenshot.listener;

import android.graphics.Bitmap;

public interface ScreenshotListener {
    void onStart();

    void onBitmap(Bitmap bitmap);

    void onError(Throwable throwable);
}
