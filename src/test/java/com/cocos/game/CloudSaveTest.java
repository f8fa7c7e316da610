/*
 * Checks AppActivity's cloud save calls against a Qiniu storage server on loopback. setUp points
 * the Qiniu settings at that server before building the activity. The static save methods upload
 * and then answer the script through ScriptBridge, and the read methods fetch from the download
 * URL, falling back to local keys. Uploads finish off the main thread, so the tests wait with
 * ScriptBridge.waitFor, which also idles the main looper.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.wxsjdzscs.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.QiniuStorageServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    private QiniuStorageServer storage;
    private ScriptBridge script;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        storage = new QiniuStorageServer();
        Utils.qiniuUploadHost = storage.uploadHost();
        Utils.qiniuDownloadUrl = storage.downloadUrl();
        Utils.qiniuUploadToken = storage.uploadToken();
        script = new ScriptBridge();
        // The activity is built only after the Utils settings change because its upload setup
        // reads them; changing them later needs initUploadManager, as
        // refusedUploadShowsSaveFailedAndSendsNothing does.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        storage.stop();
    }

    @Test
    public void plainSaveRepliesAndReadsBackTheCloudCopy() {
        AppActivity.saveUserData("{\"level\":3}");
        ScriptBridge.waitFor(() -> !script.replies.isEmpty());
        assertEquals(Collections.singletonList("saveSucess"), script.replies);

        activity.setKey("userData", "local copy");
        // The local value was set to something else just before, so this match shows that the read
        // came from the cloud copy.
        assertEquals("{\"level\":3}", AppActivity.readUserData("userData"));
    }

    @Test
    public void tapBaseSaveRepliesByItsFuncName() {
        AppActivity.saveUserDataBase("{\"funcName\":\"handleOffLineExp\",\"offLineSpan\":\"120\"}");
        ScriptBridge.waitFor(() -> script.replies.size() == 1);
        AppActivity.saveUserDataBase("{\"funcName\":\"playAdAndSave2\"}");
        ScriptBridge.waitFor(() -> script.replies.size() == 2);

        // The reply is built as funcName, then Sucess, then offLineSpan: handleOffLineExp + Sucess
        // + 120.
        assertEquals("handleOffLineExpSucess120", script.replies.get(0));
        assertEquals("playAdTopOnAndSaveSucess", script.replies.get(1));
        assertEquals("{\"funcName\":\"playAdAndSave2\"}", AppActivity.readUserDataBase("tapBase"));
    }

    @Test
    public void refusedUploadShowsSaveFailedAndSendsNothing() throws Exception {
        QiniuStorageServer other = new QiniuStorageServer();
        // The token comes from a different server that is stopped before use, so this storage
        // refuses the upload.
        Utils.qiniuUploadToken = other.uploadToken();
        other.stop();
        activity.initUploadManager();

        AppActivity.saveUserData("{\"level\":4}");
        ScriptBridge.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Idling once more lets any reply still queued behind the toast arrive before the checks
        // run.
        ShadowLooper.idleMainLooper();

        assertTrue(script.replies.isEmpty());
        assertTrue(storage.storedKeys().isEmpty());
    }

    @Test
    public void readsOfAMissingKeyFallBack() {
        activity.setKey("userData", "local user data");
        activity.setKey("tapBase", "local base");

        // Missing cloud keys fall back to the locally kept userData and tapBase values, while
        // readUserDataFromWeb returns the default it was given.
        assertEquals("local user data", AppActivity.readUserData("missing"));
        assertEquals("local base", AppActivity.readUserDataBase("missing"));
        assertEquals("given", AppActivity.readUserDataFromWeb("missing", "given"));
        assertEquals("", AppActivity.wget(storage.downloadUrl() + "missing"));
    }

    @Test
    public void saveUserDataFromWebStoresUnderTheGivenName() {
        AppActivity.saveUserDataFromWeb("rank/7", "value");
        ScriptBridge.waitFor(() -> storage.storedKeys().contains("rank/7"));

        assertEquals("value", AppActivity.readUserDataFromWeb("rank/7", ""));
        assertTrue(script.replies.isEmpty());
    }
}
