/*
 * Stand-in for the push SDK's internal logger (not served by any registry).
 */
package cn.jiguang.log;

import android.util.Log;

public class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
