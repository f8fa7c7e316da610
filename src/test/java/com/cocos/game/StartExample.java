/*
 * Runs one full start of the host and prints what comes back instead of asserting. It sets up the
 * Qiniu and game servers on loopback, points Utils at them, signs in a TapTap account and launches
 * AppActivity with a MAIN intent. It then sends script events, makes cloud saves and reads, clicks
 * a Tap ad that opens the in-app browser and its web dialog, and downloads an APK whose finished
 * notification it reads back. The send and save helpers wait through ScriptBridge.waitFor, so
 * answers that arrive in the background are printed too.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.wxsjdzscs.Utils;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.internal.ui.views.web.WebViewDialogFragment;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import server.QiniuStorageServer;

/**
 * The host's part of a start, as the README runs it: the stand-in servers on loopback, the settings pointed at
 * them, AppActivity launched, and the script's events sent, printing what comes back to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        QiniuStorageServer storage = new QiniuStorageServer();
        GameServer gameServer = new GameServer("YOUR_AD_TOKEN_SALT");
        Utils.qiniuUploadHost = storage.uploadHost();
        Utils.qiniuDownloadUrl = storage.downloadUrl();
        Utils.qiniuUploadToken = storage.uploadToken();
        Utils.gameServer = gameServer.address();
        Utils.tapSpaceId = 1;
        TapTapLogin.signIn(new TapTapAccount("player-open-id"));

        // ScriptBridge's constructor removes all listeners, so it is created before the activity;
        // the activity's own listeners are then added afterwards and survive.
        ScriptBridge script = new ScriptBridge();
        script.replies.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("started " + activity.getClass().getName());

        // The log event answers with a toast only, so no reply is awaited; the two ad calls each
        // wait for one reply.
        send(script, "log", "hello from the script", 0);
        send(script, "callNative", "playAdTap", 1);
        send(script, "callNative", "playAdTopOn", 1);

        save(script, "saveUserData", () -> AppActivity.saveUserData("{\"level\":3}"));
        save(script, "saveUserDataBase", () -> AppActivity.saveUserDataBase("{\"funcName\":\"handleOffLineExp\",\"offLineSpan\":\"120\"}"));
        System.out.println("readUserData(userData) = " + AppActivity.readUserData("userData"));
        System.out.println("readUserDataFromWeb(missing, fallback) = " + AppActivity.readUserDataFromWeb("missing", "fallback"));
        send(script, "getKey", "userData", 1);

        AdInfo ad = new AdInfo();
        ad.viewInteractionInfo.landingUrl = storage.downloadUrl() + "landing";
        ad.landingHeaders.add(new LandingHeader("X-Ad-Track", "start-example"));
        AdActionRouter.handleAdClick(activity, true, ad, null);
        // The click starts BrowserActivity through an intent; building the activity from that
        // intent runs the browser, which loads the landing page with the header given.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = browser.findViewById(R.id.browser_web_view);
        System.out.println("browser loaded " + shadowOf(page).getLastLoadedUrl() + " with " + shadowOf(page).getLastAdditionalHttpHeaders());
        AdActionRouter.openUrl(browser, storage.downloadUrl() + "privacy", ad);
        // The dialog fragment is committed through the main looper, so the looper is idled before
        // the fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        WebViewDialogFragment dialog = (WebViewDialogFragment) browser.getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        WebView link = dialog.getView().findViewById(R.id.container_web_view);
        System.out.println("web dialog loaded " + shadowOf(link).getLastLoadedUrl());

        LoopbackServer files = new LoopbackServer();
        ad.materialInfo.title = "Star Game";
        ad.appInfo.packageName = "com.example.star";
        ad.appInfo.downloadUrl = files.serve("/star.apk", new byte[64 * 1024]);
        new DownloadPresenter(activity, new DownloadPresenter.DownloadCallback() {
        }).handleAction(new DownloadPresenter.DownloadAction(ad));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait is on the content intent, which NotificationDownloadListenerTest sees set with
        // the finished state of the download.
        ScriptBridge.waitFor(() -> shadowOf(manager).size() == 1 && shadowOf(manager).getAllNotifications().get(0).contentIntent != null);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        // The notification's RemoteViews are inflated into a throwaway parent so that its title
        // and status text can be read.
        View shown = done.contentView.apply(activity, new FrameLayout(activity));
        System.out.println("download notification: " + ((TextView) shown.findViewById(R.id.text_title)).getText()
                + " " + ((TextView) shown.findViewById(R.id.text_status)).getText());
        files.stop();

        storage.stop();
        gameServer.stop();
    }

    /**
     * Waits for any new reply, because each save answers the script only after its upload ends off
     * the main thread.
     */
    private static void save(ScriptBridge script, String call, Runnable save) {
        int before = script.replies.size();
        save.run();
        ScriptBridge.waitFor(() -> script.replies.size() > before);
        System.out.println(call + ": replies " + script.replies.subList(before, script.replies.size()));
    }

    /**
     * Notes the reply and toast counts before sending and waits until at least the given number of
     * new replies arrive. It then prints only those new replies, and adds the latest toast only if
     * one more toast was shown.
     */
    private static void send(ScriptBridge script, String event, String arg, int replies) {
        int before = script.replies.size();
        int toasts = ShadowToast.shownToastCount();
        script.send(event, arg);
        ScriptBridge.waitFor(() -> script.replies.size() >= before + replies);
        System.out.println("script -> " + event + "(" + arg + "): replies " + script.replies.subList(before, script.replies.size())
                + (ShadowToast.shownToastCount() > toasts ? ", toast " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
