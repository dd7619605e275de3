/*
 * Stand-in for the Pgyer feedback SDK's bitmap listener (not served by any registry): a
 * ScreenshotListener that needs no start notice.
 */
package com.pgyersdk.screenshot.listener;

public abstract class BitmapListener implements ScreenshotListener {
    @Override
    public void onStart() {
    }
}
