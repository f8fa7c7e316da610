/*
 * Exercises AppActivity's rewarded ads from the script side. Tap rewards reply at once. TopOn
 * rewards reply only after a GameServer on loopback accepts the check for the signed-in TapTap
 * account, unless Utils.enableADBack is 1. The static settings and the sign-in outlive a test, so
 * setUp resets them and tearDown signs out. Checks that run off the main thread are awaited with
 * ScriptBridge.waitFor.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.cocos.wxsjdzscs.Utils;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import server.GameServer;
import server.QiniuStorageServer;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    private static final String SALT = "YOUR_AD_TOKEN_SALT";
    private GameServer gameServer;
    private ScriptBridge script;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is built with SALT; a server built with another salt answers isValid false,
        // which withholds the reward.
        gameServer = new GameServer(SALT);
        Utils.gameServer = gameServer.address();
        Utils.enableADBack = 0;
        Utils.tapSpaceId = 1;
        // The open id contains '+', '/' and '=', characters a URL treats specially, so the reward
        // path is run with them.
        TapTapLogin.signIn(new TapTapAccount("open+id/with=chars"));
        script = new ScriptBridge();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gameServer.stop();
        TapTapLogin.signIn(null);
    }

    @Test
    public void tapRewardVideoReachesTheScriptAndIsDisposedOnClose() {
        script.send("callNative", "playAdTap");

        assertEquals(Collections.singletonList("playAdSucess"), script.replies);
        assertEquals("获得奖励", ShadowToast.getTextOfLatestToast());
        // Closing the ad disposes of the cached Tap ad info, which the test reads through a static
        // accessor.
        assertTrue(AppActivity.getHorizontalCachedAdInfo(activity).isDisposed());
    }

    @Test
    public void tapLoadErrorShowsAToast() {
        // A space id of 0 makes the ad load fail, so no reply is sent and a toast reports the
        // error.
        Utils.tapSpaceId = 0;
        script.send("callNative", "playAdTap");

        assertTrue(script.replies.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取广告失败(400/"));
    }

    @Test
    public void topOnRewardReachesTheScriptThroughTheGameServer() {
        script.send("callNative", "playAdTopOn");

        ScriptBridge.waitFor(() -> !script.replies.isEmpty());
        assertEquals(Collections.singletonList("playAdTopOnSucess"), script.replies);
        // play start loads the next ad
        assertTrue(activity.mRewardVideoAd.isAdReady());
    }

    @Test
    public void topOnRewardCheckLeavesTheMainThreadFreeUntilTheGameServerAnswers() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        LoopbackServer slowServer = new LoopbackServer();
        try {
            slowServer.serveGated("/api/zscs/adBackV4_1009445", "{\"isValid\":true}".getBytes(StandardCharsets.UTF_8), answer);
            Utils.gameServer = slowServer.url("").substring("http://".length());
            script.send("callNative", "playAdTopOn");
            // send idled the main looper while the answer was held; had the check run on that
            // thread, send would never have returned.
            assertTrue(script.replies.isEmpty());

            answer.countDown();
            ScriptBridge.waitFor(() -> !script.replies.isEmpty());
            assertEquals(Collections.singletonList("playAdTopOnSucess"), script.replies);
        } finally {
            // Opening the gate again releases a held server thread even after a failed assertion,
            // so stop does not wait on it.
            answer.countDown();
            slowServer.stop();
        }
    }

    @Test
    public void topOnRewardGoesStraightToTheScriptWhenAdBackIsEnabled() {
        Utils.enableADBack = 1;
        // With no server and no account the reply still comes at once, because enableADBack 1
        // skips the check.
        gameServer.stop();
        TapTapLogin.signIn(null);
        script.send("callNative", "playAd");

        assertEquals(Collections.singletonList("playAdTopOnSucess"), script.replies);
    }

    @Test
    public void topOnRewardIsWithheldWithoutAnAccountOrWhenTheServerRefuses() throws Exception {
        TapTapLogin.signIn(null);
        script.send("callNative", "playAdTopOn");
        assertTrue(script.replies.isEmpty());

        TapTapLogin.signIn(new TapTapAccount("someone"));
        gameServer.stop();
        gameServer = new GameServer("another salt");
        Utils.gameServer = gameServer.address();
        script.send("callNative", "playAdTopOn");
        // The refusal arrives off the main thread, so the test waits for its logged answer and
        // then idles the looper, letting a wrongly posted reply show up.
        ScriptBridge.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("{\"isValid\":false}")));
        ShadowLooper.idleMainLooper();
        assertTrue(script.replies.isEmpty());
    }

    @Test
    public void topOnShowBeforeReadyFailsWithAToastAndAnErrorReport() throws Exception {
        QiniuStorageServer storage = new QiniuStorageServer();
        try {
            Utils.qiniuUploadHost = storage.uploadHost();
            Utils.qiniuUploadToken = storage.uploadToken();
            // A fresh activity is built after the storage settings change, so its upload setup
            // uses this storage server.
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            activity.errorTime = 101;
            ATRewardVideoAd notLoaded = new ATRewardVideoAd(activity, "placement");
            notLoaded.setAdListener(new TopOnRewardListener(activity));

            notLoaded.show(activity, activity.scenarioId);
            ShadowLooper.idleMainLooper();

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("广告奖励失败"));
            assertTrue(script.replies.isEmpty());
            // The failure report is uploaded under a key starting with error/.
            ScriptBridge.waitFor(() -> storage.storedKeys().stream().anyMatch(k -> k.startsWith("error/")));
        } finally {
            storage.stop();
        }
    }
}
