// Stand-in for the ad SDK's logger (the SDK can't be had here): logs through android.util.Log.
package com.xiaomi.ad.internal.common.log;

import android.util.Log;

public class AdLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
