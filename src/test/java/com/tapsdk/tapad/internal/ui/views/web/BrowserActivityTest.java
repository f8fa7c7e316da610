/*
 * Robolectric tests of BrowserActivity as reached from an ad click. open() calls
 * AdActionRouter.handleAdClick from a host activity, takes the intent that click started and
 * builds BrowserActivity from it, so the extras come from the router. Each ad carries one landing
 * header and a failure monitor URL on a LoopbackServer, and the server's recorded requests show
 * which load errors get reported. tearDown stops the server and clears the static
 * AdActionRouter.presenterRef, so a presenter stored during one test is not seen by the next.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cocos.game.LoopbackServer;
import com.cocos.game.ScriptBridge;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String LANDING = "https://ads.example/landing";
    private LoopbackServer monitor;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // A new loopback server per test, so monitor.requests only holds reports made during that
        // test.
        monitor = new LoopbackServer();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        monitor.stop();
        AdActionRouter.presenterRef = null;
    }

    private AdInfo ad() {
        AdInfo ad = new AdInfo();
        ad.viewInteractionInfo.landingUrl = LANDING;
        ad.landingHeaders.add(new LandingHeader("X-Ad", "42"));
        // Failed landing loads are reported to /failed on the loopback server, and the error test
        // reads the reported code from the request it records.
        ad.innerH5OpenFailedMonitorUrls.add(monitor.url("/failed"));
        return ad;
    }

    /** Clicks the ad the way a banner does and opens the browser that the router starts. */
    private BrowserActivity open(AdInfo ad, DownloadPresenter presenter) {
        AdActionRouter.handleAdClick(host, true, ad, presenter);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Building from the router's intent gives the activity the same extras a click would;
        // built without them it finishes, as launchedWithoutExtrasItFinishes shows.
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** The page's own request, as the WebView hands it to the client. */
    private static WebResourceRequest page(String url) {
        // Only the URL varies; the request is always for the main frame, uses GET and has no
        // redirect, gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebView webView(BrowserActivity browser) {
        return browser.findViewById(R.id.browser_web_view);
    }

    @Test
    public void routerOpensTheLandingPageWithItsHeaders() {
        WebView webView = webView(open(ad(), null));

        assertEquals(LANDING, shadowOf(webView).getLastLoadedUrl());
        // The ad's landingHeaders list becomes the additional headers of the first load, here the
        // single pair X-Ad: 42.
        assertEquals(Collections.singletonMap("X-Ad", "42"), shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void navigationKeepsHeadersAndHandsOtherSchemesToTheSystem() {
        BrowserActivity browser = open(ad(), null);
        WebView webView = webView(browser);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // the page is loaded once, with the headers, and not again by the WebView itself
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://ads.example/next"));
        assertEquals("https://ads.example/next", shadowOf(webView).getLastLoadedUrl());
        assertEquals("42", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Ad"));

        // A scheme other than http(s) also returns true, but instead of loading it the browser
        // starts an activity with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=game"));
        assertEquals("market://details?id=game", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void errorsAreReportedOnlyWhileOnTheLandingPage() {
        BrowserActivity movedOn = open(ad(), null);
        WebViewClient client = shadowOf(webView(movedOn)).getWebViewClient();
        // This browser moves off the landing page before its 500 error, while the second one gets
        // a 404 while still on it; only the 404 may be reported.
        client.shouldOverrideUrlLoading(webView(movedOn), "https://ads.example/elsewhere");
        client.onReceivedHttpError(webView(movedOn), page("https://ads.example/elsewhere"), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));

        BrowserActivity onLanding = open(ad(), null);
        shadowOf(webView(onLanding)).getWebViewClient()
                .onReceivedHttpError(webView(onLanding), page(LANDING), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));

        // The report reaches the loopback server asynchronously, so the test waits for a first
        // request, then expects exactly one, carrying code=404.
        ScriptBridge.waitFor(() -> !monitor.requests.isEmpty());
        assertEquals(1, monitor.requests.size());
        assertTrue(monitor.requests.get(0).contains("code=404"));
    }

    @Test
    public void aPageDownloadShowsTheBottomViewOrTheBanner() {
        BrowserActivity plain = open(ad(), null);
        // With innerWebViewIsSelf left at its default and no presenter, a page download shows the
        // bottom downloading view and keeps the portrait banner hidden.
        shadowOf(webView(plain)).getDownloadListener().onDownloadStart(monitor.url("/game.apk"), "agent", "", "application/vnd.android.package-archive", 10);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.browser_bottom_downloading_view).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.browser_portrait_banner).getVisibility());

        AdInfo selfAd = ad();
        // innerWebViewIsSelf = 1, together with a package name, a download URL and a presenter,
        // moves the same download to the portrait banner. The presenter's STARTED state shows that
        // the download went through it.
        selfAd.innerWebViewIsSelf = 1;
        selfAd.appInfo.packageName = "com.example.game";
        selfAd.appInfo.downloadUrl = monitor.url("/game.apk");
        DownloadPresenter presenter = new DownloadPresenter(host, new DownloadPresenter.DownloadCallback() {
        });
        BrowserActivity withBanner = open(selfAd, presenter);
        shadowOf(webView(withBanner)).getDownloadListener().onDownloadStart(selfAd.appInfo.downloadUrl, "agent", "", "application/vnd.android.package-archive", 10);
        assertEquals(View.GONE, withBanner.findViewById(R.id.browser_bottom_downloading_view).getVisibility());
        assertEquals(View.VISIBLE, withBanner.findViewById(R.id.browser_portrait_banner).getVisibility());
        assertEquals(DownloadPresenter.DownloadState.STARTED, presenter.getState());
    }

    @Test
    public void launchedWithoutExtrasItFinishes() {
        // Built with no intent extras, the activity finishes during setup().
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();

        assertTrue(browser.isFinishing());
    }

    @Test
    public void backWalksHistoryThenFinishes() {
        BrowserActivity browser = open(ad(), null);
        shadowOf(webView(browser)).pushEntryToHistory(LANDING);
        shadowOf(webView(browser)).pushEntryToHistory("https://ads.example/next");

        // With two history entries, the first back tap calls goBack once and keeps the activity.
        // After that the shadow history has nothing earlier, so the second tap finishes it.
        browser.findViewById(R.id.browser_back).performClick();
        assertEquals(1, shadowOf(webView(browser)).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        browser.findViewById(R.id.browser_back).performClick();
        assertTrue(browser.isFinishing());
    }
}
