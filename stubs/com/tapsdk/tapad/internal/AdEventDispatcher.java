// Stand-in for the Tap ad kit (ad service): ad visibility events, logged.
package com.tapsdk.tapad.internal;

import android.app.Activity;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

public class AdEventDispatcher {
    private static final AdEventDispatcher instance = new AdEventDispatcher();

    public static AdEventDispatcher getInstance() {
        return instance;
    }

    public void onAdVisible(Activity activity, AdInfo adInfo) {
        TapADLogger.d("ad visible: " + adInfo.trackId + " in " + activity);
    }
}
