/*
 * Static switches for logging: isEnabled treats an unset debugEnabled as off, and getLogPath falls
 * back to a fixed path on external storage when logPath is unset.
 */
package com.b.base.logconfig;

/**
 * 日志配置
 */
public class LoopSettings {
    public static Boolean debugEnabled;
    public static String logPath;

    static {
        initLogger(LoopSettings.class);
    }

    public static void initLogger(Class clz) {

    }

    public static boolean isEnabled() {
        return debugEnabled != null ? debugEnabled : false;
    }

    public static String getLogPath() {
        return logPath != null ? logPath : "/sdcard/acc_log.txt";
    }
}
