// Stand-in for the Tap ad kit (ad service): shake callbacks.
package com.tapsdk.tapad.internal.animation;

public interface ShakeListener {
    void onShakeDisabled();

    void onShake(int type);
}
