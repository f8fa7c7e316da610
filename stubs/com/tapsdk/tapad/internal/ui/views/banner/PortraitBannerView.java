// Stand-in for the Tap ad kit (ad service): the browser's portrait banner shows the landscape banner.
package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.util.AttributeSet;

public class PortraitBannerView extends LandscapeBannerView {
    public PortraitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
