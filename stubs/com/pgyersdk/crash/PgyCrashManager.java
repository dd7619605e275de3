/*
 * Stand-in for the Pgyer crash-report service (not served by any registry, and a remote service):
 * writes the caught exception to the log instead of sending it.
 */
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
    public static void reportCaughtException(Context context, Exception e) {
        Log.w("PgyCrashManager", "caught exception", e);
    }
}
