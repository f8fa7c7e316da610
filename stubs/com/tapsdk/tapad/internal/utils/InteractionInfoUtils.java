// Stand-in for the Tap ad kit (ad service): reads an interaction's switches.
package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.model.entities.AdInfo;

public class InteractionInfoUtils {
    public static boolean isShakeEnabled(AdInfo.InteractionInfo info) {
        return info != null && info.shakeEnabled;
    }

    public static boolean isShakeV2Enabled(AdInfo.InteractionInfo info) {
        return info != null && info.shakeV2Enabled;
    }

    public static boolean isHotZoneEnabled(AdInfo.InteractionInfo info) {
        return info != null && info.hotZoneEnabled;
    }
}
