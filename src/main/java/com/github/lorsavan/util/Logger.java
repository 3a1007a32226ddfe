package com.github.lorsavan.util;

import android.util.Log;

/**
 * Writes to android.util.Log the levels whose bit is set in the print level: bit (priority - 2),
 * so 62 prints debug, info, warn, error and assert. Nothing is printed until a level is set.
 */
public final class Logger {
    private static int printLevel;

    public static void setPrintLevel(int level) {
        printLevel = level;
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * Warnings.
     */
    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if ((printLevel & (1 << (priority - 2))) != 0) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
