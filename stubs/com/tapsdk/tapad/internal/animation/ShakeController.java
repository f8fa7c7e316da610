// Stand-in for the Tap ad kit (ad service): keeps the detectors that are running; no sensors are read here, so
// its listener never hears a shake.
package com.tapsdk.tapad.internal.animation;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class ShakeController {
    private final Set<ShakeDetector> detecting = new HashSet<>();

    public static ShakeController create(Activity activity, ShakeListener listener) {
        return new ShakeController();
    }

    public void startDetect(ShakeDetector detector) {
        detecting.add(detector);
    }

    public void stop() {
        detecting.clear();
    }
}
