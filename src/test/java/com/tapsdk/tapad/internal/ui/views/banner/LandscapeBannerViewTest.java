/*
 * Robolectric tests of LandscapeBannerView. Each test renders a banner inside a FrameLayout that
 * is the content of a freshly built AppCompatActivity, then checks which callbacks fire and in
 * what order. The listener appends one tag per callback to events, so a test compares the whole
 * sequence, such as show then close. standalone() passes no presenter; there, close removes the
 * banner and a card click starts BrowserActivity. The last test passes a presenter and a
 * DownloadingListener, and there close is handed to that listener instead.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.internal.ui.views.web.BottomDownloadingView;
import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandscapeBannerViewTest {
    /**
     * The listener below fills this in call order. JUnit builds a new test instance for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final TapBannerAd.BannerInteractionListener listener = new TapBannerAd.BannerInteractionListener() {
        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onDownloadClick() {
            events.add("download");
        }
    };
    private AppCompatActivity host;
    private FrameLayout parent;
    private AdInfo ad;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views attached later
        // have a live host and started activities can be read from its shadow.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(host);
        host.setContentView(parent);
        ad = new AdInfo();
        ad.materialInfo.title = "Star Game";
        // Both interaction infos point to the same landing page; the click tests check only that
        // BrowserActivity is the next started activity.
        ad.viewInteractionInfo.landingUrl = "https://ads.example/landing";
        ad.btnInteractionInfo.landingUrl = "https://ads.example/landing";
    }

    /**
     * Renders with a null presenter and attaches the banner to parent, so a close shows up as
     * getParent() turning null.
     */
    private LandscapeBannerView standalone() {
        LandscapeBannerView banner = new LandscapeBannerView(host);
        banner.render(host, ad, null, listener, false);
        parent.addView(banner);
        return banner;
    }

    @Test
    public void standaloneBannerShowsTheAdAndReportsShowAndClose() {
        LandscapeBannerView banner = standalone();

        assertEquals("Star Game", ((TextView) banner.findViewById(R.id.landscape_title_text)).getText().toString());
        View close = banner.findViewById(R.id.landscape_close_banner_image);
        assertEquals(View.VISIBLE, close.getVisibility());
        // With closeButtonInfo left at its default, the close button is pinned to the right edge;
        // when position is 1 the left rule is set instead.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        close.performClick();
        assertNull(banner.getParent());
        assertEquals(List.of("show", "close"), events);
    }

    @Test
    public void standaloneCardClickHandsTheBannersOwnPresenterToTheBrowser() {
        LandscapeBannerView banner = standalone();

        // The banner was given no presenter, yet afterwards it holds one and the router references
        // that same instance, so the click passes on the banner's own presenter rather than a new
        // one.
        banner.findViewById(R.id.landscape_ads_layout).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(banner.downloadPresenter);
        assertSame(banner.downloadPresenter, AdActionRouter.presenterRef.get());
        assertEquals(List.of("show", "click"), events);
    }

    @Test
    public void firstCloseWithCloseTransferActsAsAClick() {
        // With first passive transfer and close transfer both on, the first close tap acts as a
        // click: the banner stays in parent, click is reported and the browser opens. Only the
        // second tap closes.
        ad.isFirstPassiveTransfer = true;
        ad.isCloseTransferEnable = true;
        ad.closeButtonInfo.position = 1;
        LandscapeBannerView banner = standalone();
        View close = banner.findViewById(R.id.landscape_close_banner_image);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

        close.performClick();
        assertSame(parent, banner.getParent());
        assertEquals(List.of("show", "click"), events);
        assertEquals(BrowserActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        close.performClick();
        assertNull(banner.getParent());
        assertEquals(List.of("show", "click", "close"), events);
    }

    @Test
    public void insideTheBrowserCloseGoesToTheParentListener() {
        List<String> parentEvents = new ArrayList<>();
        LandscapeBannerView banner = new LandscapeBannerView(host);
        DownloadPresenter presenter = new DownloadPresenter(host, new DownloadPresenter.DownloadCallback() {
        });
        banner.render(host, ad, presenter, listener, false, true, new BottomDownloadingView.DownloadingListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onDownloadEnd() {
            }

            @Override
            public void onClose() {
                parentEvents.add("close");
            }
        });
        parent.addView(banner);

        banner.findViewById(R.id.landscape_close_banner_image).performClick();
        assertNotNull(banner.getParent());
        assertEquals(List.of("close"), parentEvents);
        assertEquals(List.of(), events);
    }
}
