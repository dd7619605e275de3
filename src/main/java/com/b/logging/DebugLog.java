/*
 * Logging entry points that send a payload to Android Log, to standard output or to the log file.
 * log, error and logTagged all funnel into write, which does nothing unless LoopSettings enables
 * logging and the payload is non-null. It then builds a tag and a message with the LogSupport
 * helpers and dispatches on the level.
 */
package com.b.logging;

import android.util.Log;

import com.b.preferences.AppSettings;
import com.b.base.logconfig.LoopSettings;
import com.b.base.logwriter.LogSupport;

/**
 * 简化封装的日志记录类
 */
public class DebugLog extends LogSupport {

    public static String formatMessage(Object caller, Object log) {
        return describe(caller, log, AppSettings.getInstance());
    }

    public static void log(Object log) {
        write(null, null, log, Log.INFO);
    }

    private static void write(Object caller, Object log, Object info, int level) {
        if (!LoopSettings.isEnabled() || info == null) return;

        AppSettings appSettings = AppSettings.getInstance();
        // level 9 prints to stdout, level 10 appends to the log file; neither needs a tag
        String tag = (level == 9 || level == 10) ? null : describeTarget(caller, appSettings);
        // The log argument becomes describe's caller, and every public entry passes null, so
        // messages carry no prefix.
        String msg = formatMessage(log, info);

        // Android's standard levels run from 2 to 7, so 9 and 10 cannot clash with them; any other
        // level, such as ASSERT, matches no case and is dropped.
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case 9:
                printLine(msg);
                break;
            case 10:
                appendToFile(msg);
                break;
        }

    }

    public static void error(Object log) {
        write(null, null, log, Log.ERROR);
    }

    public static void logTagged(Object caller, Object log) {
        write(caller, null, log, Log.INFO);
    }

}
