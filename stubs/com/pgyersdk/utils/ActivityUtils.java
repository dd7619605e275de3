/*
 * Stand-in for the Pgyer feedback SDK's activity helper (not served by any registry): keeps the
 * activity being captured.
 */
package com.pgyersdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityUtils {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void prepare(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static Activity getCurrent() {
        return current.get();
    }
}
