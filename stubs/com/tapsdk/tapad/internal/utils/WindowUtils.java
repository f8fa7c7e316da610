// Stand-in for the Tap ad kit (ad service): hides the system bars of a window.
package com.tapsdk.tapad.internal.utils;

import android.view.View;
import android.view.Window;

public class WindowUtils {
    public static void setFullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
