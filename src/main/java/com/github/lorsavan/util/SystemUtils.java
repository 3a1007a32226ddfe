/*
 * Tests one bit of the application info flags, so the answer follows the debuggable setting of the
 * running package.
 */
package com.github.lorsavan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class SystemUtils {
    /**
     * Whether the installed package is debuggable (android:debuggable).
     */
    public static boolean isApkDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
