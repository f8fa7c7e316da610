// Stand-in for the Tap ad kit (ad service): a WebView that tells its delegate about page loads and reports its
// monitor URLs when a page has loaded. Track id, sample ratio and debug log are taken and not used.
package com.tapsdk.tapad.internal.ui.views.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.tapad.internal.tracker.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADWebView extends WebView {
    public interface WebViewClientDelegate {
        void onClose();

        void onPageFinished(String url);

        void onUrlLoading(String url);

        void onPageStarted(String url);
    }

    private List<String> monitorUrls = new ArrayList<>();

    public ADWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMonitorUrls(List<String> monitorUrls) {
        this.monitorUrls = monitorUrls == null ? new ArrayList<>() : monitorUrls;
    }

    public void setTrackId(String trackId) {
    }

    public void setSampleRatio(double sampleRatio) {
    }

    public void enableSdkDebugLog(boolean enabled) {
    }

    public void setWebViewClientDelegate(final WebViewClientDelegate delegate) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                delegate.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                EventTracker.getInstance().report(monitorUrls, Collections.singletonMap("inner_browser_action_url", url));
                delegate.onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                delegate.onUrlLoading(url);
                return false;
            }
        });
    }
}
