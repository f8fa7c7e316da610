// Download engine replacement: the callbacks of a download task, each doing nothing until overridden.
package com.tapsdk.tapad.internal.download.support.listener;

import com.tapsdk.tapad.internal.download.DownloadInfo;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.breakpoint.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.support.listener.assist.ListenerAssist;

import java.util.List;
import java.util.Map;

import cause.DownloadCause;

public class DownloadListenerBase {
    public void onTaskStart(DownloadTask task) {
    }

    public void onConnected(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaderFields) {
    }

    public void onRetry(DownloadTask task, int failedCause, BreakpointInfo info, DownloadInfo downloadInfo) {
    }

    public void onHeadersReceived(DownloadTask task, int blockCount, int responseCode, Map<String, List<String>> responseHeaderFields) {
    }

    public void onInfoReady(DownloadTask task, DownloadTaskInfo info, boolean fromBreakpoint, ListenerAssist.ListenerModel model) {
    }

    public void onProgress(DownloadTask task, long currentOffset, DownloadInfo downloadInfo) {
    }

    public void onBlockProgress(DownloadTask task, int index, long workOffset, DownloadInfo downloadInfo) {
    }

    public void onTaskEnd(DownloadTask task, DownloadCause cause, Exception realCause, DownloadInfo downloadInfo) {
    }
}
