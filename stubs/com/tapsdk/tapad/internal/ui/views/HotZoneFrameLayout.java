// Stand-in for the Tap ad kit (ad service): the banner's enlarged tap area.
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HotZoneFrameLayout extends FrameLayout {
    public HotZoneFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
