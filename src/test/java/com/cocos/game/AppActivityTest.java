package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
        ShadowLooper.idleMainLooper();

        assertEquals("hello from script", ShadowToast.getTextOfLatestToast());
    }
}
