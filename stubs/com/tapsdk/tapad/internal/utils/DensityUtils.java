// Stand-in for the Tap ad kit (ad service): dp to pixels.
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
