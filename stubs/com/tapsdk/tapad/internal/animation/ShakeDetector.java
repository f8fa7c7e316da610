// Stand-in for the Tap ad kit (ad service): a shake detector's settings (no sensors are read here).
package com.tapsdk.tapad.internal.animation;

public class ShakeDetector {
    protected float minAngle = 30F;
    protected final boolean[] axisEnabled = new boolean[3];
    protected final float[] axisThreshold = new float[3];

    public void setMinAngle(float minAngle) {
        this.minAngle = minAngle;
    }

    public void configure(boolean x, boolean y, boolean z, float xThreshold, float yThreshold, float zThreshold) {
        axisEnabled[0] = x;
        axisEnabled[1] = y;
        axisEnabled[2] = z;
        axisThreshold[0] = xThreshold;
        axisThreshold[1] = yThreshold;
        axisThreshold[2] = zThreshold;
    }
}
