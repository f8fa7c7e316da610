// Stand-in for the Tap ad kit (ad service): reports a view's exposure once, when it is started.
package com.tapsdk.tapad.internal.tracker;

import android.view.View;

public class ExposureHandler {
    private final View view;

    public ExposureHandler(View view) {
        this.view = view;
    }

    public void start(AdTracker.ViewTrackerEvent event) {
        if (event != null && event.enabled) {
            event.report(null);
        }
    }
}
