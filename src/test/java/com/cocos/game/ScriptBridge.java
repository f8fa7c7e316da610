package com.cocos.game;

import static org.junit.Assert.fail;

import com.cocos.lib.JsbBridgeWrapper;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The script's side of the bridge in tests: sends events, keeps what comes back on "callScript". */
public class ScriptBridge {
    public final List<String> replies = new CopyOnWriteArrayList<>();

    public ScriptBridge() {
        JsbBridgeWrapper.getInstance().removeAllListeners();
        JsbBridgeWrapper.getInstance().addNativeEventListener("callScript", replies::add);
    }

    public void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, as the app's background work posts back to it. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
