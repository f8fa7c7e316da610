/*
 * Shows a landing page in a WebView inside its own activity, with back and close buttons. It
 * reports main-page load failures and in-page download clicks to the ad's monitor URLs. onCreate
 * passes the launch extras to initFromBundle, which binds the views, reads the ad and landing URL,
 * builds the landing headers, sets the screen orientation, hooks a progress callback onto the
 * download presenter held by AdActionRouter, loads the page and then calls setupWebView. When the
 * page starts a download, the WebView's download listener shows either an ad banner driven by that
 * presenter or the bottom downloading view, and showDownloadView starts the matching flow.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.network.header.HeaderUtils;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.internal.tracker.EventTracker;
import com.tapsdk.tapad.internal.ui.views.banner.LandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.PortraitBannerView;
import com.tapsdk.tapad.internal.utils.AppInstallUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于打开 landing url 和其他希望打开并浏览的网页
 */
public class BrowserActivity extends AppCompatActivity {

    private WebView webView = null;

    private ViewGroup contentContainer = null;

    private ImageView backButton = null;

    private ImageView closeButton = null;

    private ProgressBar progressBar = null;

    private AdInfo adInfo = null;

    /**
     * Landing URL the activity was opened with. The error callbacks report only while currentUrl
     * still equals it.
     */
    private String initialUrl = "";

    /**
     * Set to each http(s) URL the page navigates to, so any such navigation away from the landing
     * URL turns error reporting off.
     */
    private String currentUrl;

    /**
     * Headers built from the ad's landing header list. They are sent with the first load and again
     * with every http(s) navigation inside the page.
     */
    Map<String, String> headers = new HashMap<>();

    /**
     * Read from AdActionRouter.presenterRef in initFromBundle. It stays null when there is no ad
     * info or the reference is empty or cleared, and downloads then go to the bottom downloading
     * view.
     */
    DownloadPresenter downloadPresenter = null;
    private PortraitBannerView portraitBanner = null;
    private LandscapeBannerView landscapeBanner = null;
    private BottomDownloadingView bottomDownloadingView = null;
    private boolean userOpened = false;
    /**
     * Set from the isDownloading extra, set true by showDownloadView, and cleared when the
     * downloading listener reports the download has ended.
     */
    private boolean downloading = false;

    /**
     * Needs the views that initFromBundle binds first, since every listener here dereferences
     * them.
     */
    private void setupWebView() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first, and closes the activity only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // only failures of the landing page itself are reported, not of its sub-resources
                if (!currentUrl.equals(initialUrl) || !request.isForMainFrame()) {
                    return;
                }
                Map<String, String> kv = new HashMap<>();
                // Below Android M the report goes out with an empty map, without code or message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    kv.put("code", String.valueOf(error.getErrorCode()));
                    kv.put("msg", error.getDescription().toString());
                }
                EventTracker.getInstance().report(adInfo.innerH5OpenFailedMonitorUrls, kv);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // This fires for sub-resources as well as the page itself, so only the main
                // frame's errors are reported.
                super.onReceivedHttpError(view, request, errorResponse);
                if (!currentUrl.equals(initialUrl) || !request.isForMainFrame()) {
                    return;
                }
                Map<String, String> kv = new HashMap<>();
                kv.put("code", String.valueOf(errorResponse.getStatusCode()));
                kv.put("msg", errorResponse.getReasonPhrase());
                EventTracker.getInstance().report(adInfo.innerH5OpenFailedMonitorUrls, kv);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error carries no request, so any SSL error raised while still on the
                // landing URL is reported, even one from a sub-resource.
                if (!currentUrl.equals(initialUrl)) {
                    return;
                }
                Map<String, String> kv = new HashMap<>();
                kv.put("code", String.valueOf(error.getPrimaryError()));
                kv.put("msg", error.toString());
                EventTracker.getInstance().report(adInfo.innerH5OpenFailedMonitorUrls, kv);
                // The base WebViewClient implementation cancels the request, so the page does not
                // load past the certificate error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme other than http(s), such as an app deep link, goes to the system as a
                // browsable VIEW intent and is never loaded in the WebView.
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector makes the system resolve the intent
                        // by action, category and data alone, so the URL cannot pick an explicit
                        // component.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        BrowserActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        // no app can handle this scheme
                    }
                    // True is returned even when no app accepts the intent, so the WebView never
                    // tries to load the unknown scheme itself.
                    return true;
                }
                currentUrl = url;
                // Reloading explicitly attaches the landing headers to in-page navigations.
                // Returning true keeps the WebView from loading the URL a second time without them.
                view.loadUrl(url, headers);
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                        // 上报内浏览器中下载点击前的事件
                if (adInfo != null && !adInfo.innerBrowserMonitorUrls.isEmpty()){
                    Map<String, String> kv = new HashMap<>();
                    kv.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    kv.put("inner_browser_action_url", url);
                    kv.put("interaction_type", String.valueOf(1));
                    EventTracker.getInstance().report(adInfo.innerBrowserMonitorUrls, kv);
                }
                TapADLogger.d("BrowserActivity: onDownloadStart: " + url + ", " + userAgent + ", " + contentDisposition + ", " + mimetype + ", " + contentLength);
                // Kept in a field so that the download details stay available after this callback
                // returns.
                downloadInfo = new DownloadInfo(url, userAgent, contentDisposition, mimetype, contentLength);
                // The banner path needs all three: an ad, its inner-web-view flag equal to 1, and
                // a live presenter. Any missing condition falls back to the bottom downloading
                // view.
                if (adInfo == null || adInfo.getInnerWebViewIsSelf() != 1 || downloadPresenter == null) {
                    bottomDownloadingView.setVisibility(View.VISIBLE);
                    landscapeBanner.setVisibility(View.GONE);
                    portraitBanner.setVisibility(View.GONE);
                } else {
                    // banner下载
                    bottomDownloadingView.setVisibility(View.GONE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 竖屏，竖banner
                        portraitBanner.setVisibility(View.VISIBLE);
                        landscapeBanner.setVisibility(View.GONE);
                    } else {
                        landscapeBanner.setVisibility(View.VISIBLE);
                        portraitBanner.setVisibility(View.GONE);
                    }
                }
                // showDownloadView picks its path from the visibilities just set, so they must be
                // set before this call.
                showDownloadView(downloadInfo);

            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        // Compatibility mode lets an https page load some of its http sub-resources instead of
        // blocking all mixed content.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // remove the interfaces exposed by the accessibility service
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Tapping the progress bar brings back the page that the downloading listener hid on
        // download start or completion.
        if (progressBar != null) {
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userOpened = true;
                    progressBar.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Runs for both the launch extras and a restored state bundle. onSaveInstanceState writes only
     * "data" and "landing_url", so after a restore the downloading flag always reads false.
     */
    private void initFromBundle(Bundle bundle) {
        if (bundle == null) {
            TapADLogger.d("BrowserActivity::没有bundle数据");
            finish();
            return;
        }
        webView = findViewById(R.id.browser_web_view);
        contentContainer = findViewById(R.id.browser_content_container);
        backButton = findViewById(R.id.browser_back);
        closeButton = findViewById(R.id.browser_close);
        progressBar = findViewById(R.id.browser_progress_bar);
        portraitBanner = findViewById(R.id.browser_portrait_banner);
        landscapeBanner = findViewById(R.id.browser_landscape_banner);
        bottomDownloadingView = findViewById(R.id.browser_bottom_downloading_view);
        // Both banners start hidden, and the download listener later shows at most one of them.
        portraitBanner.setVisibility(View.GONE);
        landscapeBanner.setVisibility(View.GONE);

        Parcelable p = bundle.getParcelable("data");
        if (p != null && p instanceof AdInfo) {
            adInfo = (AdInfo) p;
        }

        String url = bundle.getString("landing_url", "");
        // Only the value 1 means a download is in progress. A missing key or any other value gives
        // false.
        downloading = bundle.getInt("isDownloading", 0) == 1;
        if (TextUtils.isEmpty(url)) {
            TapADLogger.d("BrowserActivity: inner url is Empty");
            finish();
        }
        initialUrl = url;
        currentUrl = url;
        if (adInfo != null) {
            List<LandingHeader> landingHeaderList = adInfo.getLandingHeaderListWrapper();

            headers.putAll(HeaderUtils.buildHeaders(landingHeaderList));
            // 设置横竖屏配置
            int orientation = adInfo.getInnerWebViewScreenOrientation();
            // 0 follows the sensor in all four orientations, 1 locks portrait, and every other
            // value locks landscape.
            if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // 其他情况为横向
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // The presenter is held through a Reference and may already be cleared. In that case
            // downloadPresenter stays null.
            Reference presenterRef = AdActionRouter.presenterRef;
            if (presenterRef != null) {
                downloadPresenter = (DownloadPresenter) presenterRef.get();
            }
            if (downloadPresenter != null) {
                // Every download event only refreshes the banner that is visible at the time.
                // Progress and completion also move the progress bar, with completion setting it
                // to 100.
                downloadPresenter.addCallback(new DownloadPresenter.DownloadCallback() {
                    @Override
                    public void onProgress(int p) {
                        if (progressBar != null) {
                            progressBar.setProgress(p);
                        }
                        if (portraitBanner.getVisibility() == View.VISIBLE) {
                            portraitBanner.updateInteractionLayout();
                        }
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            landscapeBanner.updateInteractionLayout();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (progressBar != null) {
                            progressBar.setProgress(100);
                        }
                        if (portraitBanner.getVisibility() == View.VISIBLE) {
                            portraitBanner.updateInteractionLayout();
                        }
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            landscapeBanner.updateInteractionLayout();
                        }
                    }

                    @Override
                    public void onInstall() {
                        if (portraitBanner.getVisibility() == View.VISIBLE) {
                            portraitBanner.updateInteractionLayout();
                        }
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            landscapeBanner.updateInteractionLayout();
                        }
                    }

                    @Override
                    public void onFail() {
                        if (portraitBanner.getVisibility() == View.VISIBLE) {
                            portraitBanner.updateInteractionLayout();
                        }
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            landscapeBanner.updateInteractionLayout();
                        }
                    }

                    @Override
                    public void onPause() {
                        if (portraitBanner.getVisibility() == View.VISIBLE) {
                            portraitBanner.updateInteractionLayout();
                        }
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            landscapeBanner.updateInteractionLayout();
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }
        // The first load carries the landing headers. Later http(s) navigations get them again
        // through shouldOverrideUrlLoading.
        webView.loadUrl(initialUrl, headers);
        // move the container along with vertical drags on the page
        webView.setOnTouchListener(new View.OnTouchListener() {
            // These values live in the listener, so they carry over from one touch event to the
            // next within a gesture.
            float startY;
            float maxOffset;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        // Example: the finger goes down at y=500, then moves to 420 and then to
                        // 460. That gives offsets of 80 and then 40, but maxOffset stays 80, so
                        // during a drag the container only moves further down until the finger
                        // lifts.
                        float offset = Math.abs(startY - currentY);
                        maxOffset = Math.max(maxOffset, offset);
                        if (contentContainer != null) {
                            contentContainer.setTranslationY(maxOffset);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        maxOffset = 0f;
                        if (contentContainer != null) {
                            contentContainer.setTranslationY(maxOffset);
                        }
                        break;
                    default:
                        break;
                }
                // The listener never consumes the event itself. It returns whatever the WebView's
                // own handling returns, so scrolling and taps keep working.
                return v.onTouchEvent(event);
            }
        });

        setupWebView();
    }

    /**
     * The last download the page offered, replaced on every download start.
     */
    DownloadInfo downloadInfo = null;

    /**
     * Shared by both banners and the bottom view. Start and completion swap the page for the
     * progress bar, and the end of a download clears the downloading flag.
     */
    BottomDownloadingView.DownloadingListener downloadingListener = new BottomDownloadingView.DownloadingListener() {
        @Override
        public void onDownloadStart() {
            contentContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onDownloadComplete() {
            contentContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        }

        @Override
        public void onDownloadEnd() {
            downloading = false;
        }
    };

    /**
     * Marks a download as in progress and resets the drag offset. It then either renders the
     * visible banner and drives the presenter, or passes the download to the bottom view.
     */
    private void showDownloadView(DownloadInfo downloadInfo) {
        downloading = true;
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.setTranslationY(0f);
        if (portraitBanner.getVisibility() == View.VISIBLE || landscapeBanner.getVisibility() == View.VISIBLE) {
            // banner 展示中
            if (downloadPresenter != null && adInfo != null && adInfo.btnInteractionInfo != null) {
                // Both banners are rendered, but only the one the download listener made visible
                // is shown on screen.
                portraitBanner.render(this, adInfo, downloadPresenter, null, false, true, downloadingListener);
                landscapeBanner.render(this, adInfo, downloadPresenter, null, false, true, downloadingListener);

                // If the presenter is already in STARTED, the download is retried for this ad.
                // Otherwise the app is opened when its package is installed, and a download is
                // started when it is not.
                if (downloadPresenter.getState() == DownloadPresenter.DownloadState.STARTED) {
                    //重新下载
                    downloadPresenter.retry(new DownloadPresenter.RetryDownloadAction(adInfo));
                } else {
                    //准备下载
                    if (adInfo.appInfo == null || TextUtils.isEmpty(adInfo.appInfo.packageName) || !AppInstallUtils.isInstalled(this, adInfo.appInfo.packageName)) {
                        downloadPresenter.retry(new DownloadPresenter.RetryDownloadAction(adInfo));
                    } else { // 拉起app
                        AppInstallUtils.openApp(this, adInfo.appInfo.packageName);
                    }
                }
                // The return skips the bottom view. When the banner conditions fail, control falls
                // through to it, and that path only acts when the bottom view is visible.
                return;
            }
        }
        if (bottomDownloadingView.getVisibility() == View.VISIBLE) {
            bottomDownloadingView.showDownloadInfo(downloadInfo,
                adInfo == null ? Collections.emptyList() : adInfo.innerBrowserMonitorUrls, downloadingListener
            );
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Layout
        setContentView(R.layout.activity_browser);

        // Null extras make initFromBundle finish the activity at once.
        initFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
        }
        Reference presenterRef = AdActionRouter.presenterRef;
        if (presenterRef != null) {
            presenterRef.clear();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs the whole setup again from the saved bundle.
        initFromBundle(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("data", adInfo);
        outState.putString("landing_url", initialUrl);
        super.onSaveInstanceState(outState);
    }
}
