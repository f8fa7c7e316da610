// Stand-in for the Tap ad kit (ad service): a shake detector. No sensors are read here, so its settings are
// taken and not used.
package com.tapsdk.tapad.internal.animation;

public class ShakeDetector {
    public void setMinAngle(float minAngle) {
    }

    public void configure(boolean x, boolean y, boolean z, float xThreshold, float yThreshold, float zThreshold) {
    }
}
