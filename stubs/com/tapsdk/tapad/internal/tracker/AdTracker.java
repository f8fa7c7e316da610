// Stand-in for the Tap ad kit (ad service): an ad's own tracker, sending its click and view URLs.
package com.tapsdk.tapad.internal.tracker;

import com.tapsdk.tapad.internal.utils.MonitorUrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdTracker implements Serializable {
    public List<String> clickUrls = new ArrayList<>();
    public ViewTrackerEvent viewTrackerEvent = null;

    public static class ViewTrackerEvent implements Serializable {
        public boolean enabled = false;
        public List<String> urls = new ArrayList<>();

        public void report(Map<String, String> kv) {
            EventTracker.getInstance().report(urls, kv);
        }
    }

    public void trackClick(int interactionType, Map<String, String> kv) {
        EventTracker.getInstance().report(MonitorUrlUtils.buildClickMonitorUrls(clickUrls, interactionType), kv);
    }
}
