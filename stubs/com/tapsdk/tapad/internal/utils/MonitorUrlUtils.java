// Stand-in for the Tap ad kit (ad service): click monitor URLs tagged with the interaction type.
package com.tapsdk.tapad.internal.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MonitorUrlUtils {
    public static List<String> buildClickMonitorUrls(List<String> urls, int interactionType) {
        List<String> out = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                out.add(Uri.parse(url).buildUpon().appendQueryParameter("interaction_type", String.valueOf(interactionType)).toString());
            }
        }
        return out;
    }
}
