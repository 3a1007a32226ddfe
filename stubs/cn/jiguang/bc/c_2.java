// Stand-in for the push SDK's second error logger (its classes are in no served jar): writes to
// android.util.Log.
package cn.jiguang.bc;

import android.util.Log;

public class c_2 {
    public static void g(String tag, String msg) {
        Log.e(tag, msg);
    }
}
