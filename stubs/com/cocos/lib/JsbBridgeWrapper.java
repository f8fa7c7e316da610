// Stand-in for the Cocos engine's script bridge (host program). Native code listens to script events and
// dispatches events to the script; the script side (here: the start example and tests) does the reverse.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> scriptListeners = new HashMap<>();
    private final Map<String, List<OnScriptEventListener>> nativeListeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    /** Native side: listen to an event that the script sends. */
    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        scriptListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** Native side: send an event to the script. */
    public void dispatchEventToScript(String eventName, String arg) {
        dispatch(nativeListeners, eventName, arg);
    }

    /** Script side: listen to an event that native code sends. */
    public synchronized void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        nativeListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** Script side: send an event to native code. */
    public void dispatchEventToNative(String eventName, String arg) {
        dispatch(scriptListeners, eventName, arg);
    }

    /** Drops every listener, as a new script context would. */
    public synchronized void removeAllListeners() {
        scriptListeners.clear();
        nativeListeners.clear();
    }

    private void dispatch(Map<String, List<OnScriptEventListener>> listeners, String eventName, String arg) {
        List<OnScriptEventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(eventName, new ArrayList<>()));
        }
        for (OnScriptEventListener listener : targets) {
            listener.onScriptEvent(arg);
        }
    }
}
