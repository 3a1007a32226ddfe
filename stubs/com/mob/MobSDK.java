// Stand-in for the sign-in SDK's entry (a sign-in service that can't be had here): it only logs the
// app key it is initialised with.
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        Log.i("MobSDK", "init " + context.getPackageName() + ", appKey = " + appKey);
    }
}
