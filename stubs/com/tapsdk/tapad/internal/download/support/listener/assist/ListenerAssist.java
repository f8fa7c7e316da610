// Download engine replacement: the per-task listener state handed on with onInfoReady.
package com.tapsdk.tapad.internal.download.support.listener.assist;

public class ListenerAssist {
    public static class ListenerModel {
    }
}
