package com.cocos.game;

import android.content.Intent;

import com.cocos.wxsjdzscs.Utils;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        ScriptBridge script = new ScriptBridge();
        script.replies.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("started " + activity.getClass().getName());

        send(script, "log", "hello from the script");
        send(script, "callNative", "playAdTap");
        send(script, "callNative", "playAdTopOn");

        save(script, "saveUserData", () -> AppActivity.saveUserData("{\"level\":3}"));
        save(script, "saveUserDataBase", () -> AppActivity.saveUserDataBase("{\"funcName\":\"handleOffLineExp\",\"offLineSpan\":\"120\"}"));
        System.out.println("readUserData(userData) = " + AppActivity.readUserData("userData"));
        System.out.println("readUserDataFromWeb(missing, fallback) = " + AppActivity.readUserDataFromWeb("missing", "fallback"));
        send(script, "getKey", "userData");

        storage.stop();
        gameServer.stop();
    }

    private static void save(ScriptBridge script, String call, Runnable save) {
        int before = script.replies.size();
        save.run();
        ScriptBridge.waitFor(() -> script.replies.size() > before);
        System.out.println(call + ": replies " + script.replies.subList(before, script.replies.size()));
    }

    private static void send(ScriptBridge script, String event, String arg) {
        int before = script.replies.size();
        script.send(event, arg);
        System.out.println("script -> " + event + "(" + arg + "): replies " + script.replies.subList(before, script.replies.size())
                + ", toast " + ShadowToast.getTextOfLatestToast());
    }
}
