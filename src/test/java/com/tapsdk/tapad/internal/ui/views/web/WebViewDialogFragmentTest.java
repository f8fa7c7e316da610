/*
 * Robolectric tests of WebViewDialogFragment, shown in the host activity's support FragmentManager
 * under WebViewDialogFragment.TAG. The dialog is opened either by AdActionRouter.openUrl or by
 * newInstance(...).show. shown() runs pending main-looper work before looking the fragment up, and
 * each removal is checked the same way after idling again. The tests cover the loaded URL and
 * headers, the close button, the timed self-close and back navigation through history.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {
    private AppCompatActivity host;
    private FragmentManager fragments;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragments = host.getSupportFragmentManager();
    }

    private WebViewDialogFragment shown() {
        // DialogFragment.show commits its transaction asynchronously, so findFragmentByTag returns
        // null until the main looper runs.
        ShadowLooper.idleMainLooper();
        return (WebViewDialogFragment) fragments.findFragmentByTag(WebViewDialogFragment.TAG);
    }

    private static ADWebView webView(WebViewDialogFragment dialog) {
        // Only valid after shown(), because getView() is null until the fragment's view has been
        // created.
        return dialog.getView().findViewById(R.id.container_web_view);
    }

    @Test
    public void routerShowsALinkInTheDialog() {
        AdInfo ad = new AdInfo();
        ad.innerBrowserMonitorUrls.add("http://127.0.0.1:9/monitor");
        AdActionRouter.openUrl(host, "https://ads.example/privacy", ad);

        WebViewDialogFragment dialog = shown();
        assertEquals("https://ads.example/privacy", shadowOf(webView(dialog)).getLastLoadedUrl());
        assertTrue(dialog.getDialog().isShowing());

        dialog.getView().findViewById(R.id.web_close).performClick();
        // Dismissal is also a fragment transaction, so the looper is idled before checking that
        // the fragment is gone.
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag(WebViewDialogFragment.TAG));
    }

    @Test
    public void loadsWithHeadersAndClosesItselfTwoSecondsLater() {
        WebViewDialogFragment.newInstance("title", "https://ads.example/page", true,
                Collections.singletonList(new LandingHeader("X-Ad", "7"))).show(fragments, WebViewDialogFragment.TAG);

        WebViewDialogFragment dialog = shown();
        assertEquals(Collections.singletonMap("X-Ad", "7"), shadowOf(webView(dialog)).getLastAdditionalHttpHeaders());

        // Shown with true and a header list: at 1900 ms the dialog still shows and at 2100 ms it
        // is gone, so the self-close fires between those two times.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertTrue(dialog.getDialog().isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(fragments.findFragmentByTag(WebViewDialogFragment.TAG));
    }

    @Test
    public void backWalksHistoryBeforeClosing() {
        WebViewDialogFragment.newInstance("title", "https://ads.example/page", false).show(fragments, WebViewDialogFragment.TAG);
        WebViewDialogFragment dialog = shown();
        shadowOf(webView(dialog)).pushEntryToHistory("https://ads.example/page");
        shadowOf(webView(dialog)).pushEntryToHistory("https://ads.example/more");

        // With two history entries, the first back tap goes back once and the fragment is not
        // removing; the second tap removes it.
        dialog.getView().findViewById(R.id.web_back).performClick();
        assertEquals(1, shadowOf(webView(dialog)).getGoBackInvocations());
        assertFalse(dialog.isRemoving());

        dialog.getView().findViewById(R.id.web_back).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag(WebViewDialogFragment.TAG));
    }
}
