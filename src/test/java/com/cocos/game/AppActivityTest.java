/*
 * Drives AppActivity under Robolectric the way the script would: each test builds the activity,
 * sends events through ScriptBridge or JsbBridgeWrapper, idles the main looper, and checks the
 * replies on "callScript", the toasts or the started intents. JsbBridgeWrapper is one shared
 * instance, so tearDown clears its listeners; otherwise one test's listeners would answer in the
 * next. The Utils fields are static as well, so each test sets the ones it relies on.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.wxsjdzscs.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.QiniuStorageServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @After
    public void tearDown() {
        JsbBridgeWrapper.getInstance().removeAllListeners();
    }

    @Test
    public void startsAndAnswersTheLogEventWithAToast() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, GlobalObject.getActivity());

        JsbBridgeWrapper.getInstance().dispatchEventToNative("log", "hello from script");
        // The toast is posted to the main looper, so the looper must be idled before the toast
        // text can be read.
        ShadowLooper.idleMainLooper();

        assertEquals("hello from script", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationKeepsTheActivityAndOneSetOfScriptListeners() {
        // With a space id of 0 the Tap ad load fails, as RewardAdTest shows, so this test needs a
        // nonzero id.
        Utils.tapSpaceId = 1;
        ScriptBridge script = new ScriptBridge();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        script.send("callNative", "playAdTap");

        // Exactly one reply is expected: if the rotation had added a second set of listeners, the
        // one event would be answered twice.
        assertEquals(Collections.singletonList("playAdSucess"), script.replies);
        assertSame(activity, controller.get());
    }

    @Test
    public void getKeyRepliesTheStoredValue() {
        ScriptBridge script = new ScriptBridge();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.setKey("coins", "42");

        script.send("getKey", "coins");
        script.send("getKey", "never set");

        assertEquals(Arrays.asList("42", ""), script.replies);
    }

    @Test
    public void joinQQGroupOpensTheGroupPageOrSaysThatNoAppTakesIt() {
        ScriptBridge script = new ScriptBridge();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        script.send("callNative", "joinQQGroup3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // %3D is the URL-encoded '=', so the intent's data ends with k=<qqGroupKey3>.
        assertTrue(intent.getDataString().endsWith("k%3D" + Utils.qqGroupKey3));

        // From here on, startActivity throws when no activity resolves the intent, so joinQQGroup
        // takes its fallback path and shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        script.send("callNative", "joinQQGroup");
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testQiniUploadsATestKey() throws Exception {
        QiniuStorageServer storage = new QiniuStorageServer();
        try {
            Utils.qiniuUploadHost = storage.uploadHost();
            Utils.qiniuUploadToken = storage.uploadToken();
            ScriptBridge script = new ScriptBridge();
            Robolectric.buildActivity(AppActivity.class).setup();

            script.send("callNative", "testQini");

            // The upload finishes off the main thread, so the test polls the storage server until
            // exactly the key "test" is stored.
            ScriptBridge.waitFor(() -> storage.storedKeys().equals(Collections.singleton("test")));
        } finally {
            storage.stop();
        }
    }
}
