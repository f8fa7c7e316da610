// Stand-in for the Tap ad kit (ad service): its debug log.
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

public class TapADLogger {
    public static void d(String msg) {
        Log.d("TapAD", msg);
    }
}
