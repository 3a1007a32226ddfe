// Stand-in for the push SDK's error logger (its classes are in no served jar): writes to android.util.Log.
package cn.jiguang.ar;

import android.util.Log;

public class a {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
