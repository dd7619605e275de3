/*
 * Stand-in for the Pgyer feedback SDK's screen capturer (not served by any registry): draws the
 * activity's window, or the given views at their places in it, into a bitmap.
 */
package com.pgyersdk.screenshot.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.Callable;

import rx.Observable;

public class ScreenshotCapturer {

    public Observable<Bitmap> capture(final Activity activity, final View[] views) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View root = activity.getWindow().getDecorView().getRootView();
                int width = Math.max(1, root.getWidth());
                int height = Math.max(1, root.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (views == null) {
                    root.draw(canvas);
                } else {
                    int[] rootAt = new int[2];
                    int[] viewAt = new int[2];
                    root.getLocationInWindow(rootAt);
                    for (View view : views) {
                        view.getLocationInWindow(viewAt);
                        int save = canvas.save();
                        canvas.translate(viewAt[0] - rootAt[0], viewAt[1] - rootAt[1]);
                        view.draw(canvas);
                        canvas.restoreToCount(save);
                    }
                }
                return bitmap;
            }
        });
    }
}
