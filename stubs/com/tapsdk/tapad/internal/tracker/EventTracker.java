// Stand-in for the Tap ad kit (ad service): sends monitor URLs as GET requests, the given key-values added
// to the query, on a background thread; failures are only logged.
package com.tapsdk.tapad.internal.tracker;

import android.net.Uri;

import com.tapsdk.tapad.internal.network.header.HeaderUtils;
import com.tapsdk.tapad.internal.utils.MonitorUrlUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventTracker {
    private static final EventTracker instance = new EventTracker();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventTracker getInstance() {
        return instance;
    }

    public void report(List<String> urls, Map<String, String> kv) {
        sendMonitorUrls(urls, kv, null);
    }

    public void sendClickMonitorUrls(List<String> urls, AdInfo.InteractionInfo interactionInfo, List<LandingHeader> headers) {
        sendMonitorUrls(MonitorUrlUtils.buildClickMonitorUrls(urls, interactionInfo.interactionType), null, headers);
    }

    public void sendMonitorUrls(List<String> urls, Map<String, String> kv, List<LandingHeader> headers) {
        if (urls == null) {
            return;
        }
        Map<String, String> requestHeaders = HeaderUtils.buildHeaders(headers);
        for (String url : urls) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (kv != null) {
                for (Map.Entry<String, String> e : kv.entrySet()) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            String target = builder.build().toString();
            executor.execute(() -> send(target, requestHeaders));
        }
    }

    private void send(String url, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            TapADLogger.d("monitor " + url + " -> " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            TapADLogger.d("monitor " + url + " failed: " + e);
        }
    }
}
