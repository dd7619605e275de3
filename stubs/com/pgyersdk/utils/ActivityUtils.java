/*
 * Stand-in for the Pgyer feedback SDK's activity helper (not served by any registry): the capturer
 * hands it the activity being captured; nothing here reads it back.
 */
package com.pgyersdk.utils;

import android.app.Activity;

public class ActivityUtils {
    public static void prepare(Activity activity) {
    }
}
