// Download engine replacement: downloads a URL over HTTP to a file on a background thread and reports to its
// listeners. Running tasks can be found, and cancelled, by tag.
package com.tapsdk.tapad.internal.download;

import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.breakpoint.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.support.listener.DownloadListenerBase;
import com.tapsdk.tapad.internal.download.support.listener.assist.ListenerAssist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cause.DownloadCause;

public class DownloadTask {
    private static final AtomicInteger ids = new AtomicInteger(0);
    private static final Map<String, DownloadTask> tasksByTag = new ConcurrentHashMap<>();
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final int id = ids.incrementAndGet();
    private final String url;
    private final File file;
    private final String tag;
    private List<DownloadListenerBase> listeners;
    private volatile BreakpointInfo info;
    private volatile boolean cancelled;

    public DownloadTask(String url, File file, String tag) {
        this.url = url;
        this.file = file;
        this.tag = tag;
    }

    public static DownloadTask findByTag(String tag) {
        return tag == null ? null : tasksByTag.get(tag);
    }

    public int getId() {
        return id;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public BreakpointInfo getInfo() {
        return info;
    }

    public void enqueue(DownloadListenerBase... listeners) {
        this.listeners = Arrays.asList(listeners);
        start();
    }

    /** Runs the task again from the start, with the listeners it was enqueued with. */
    public void start() {
        cancelled = false;
        tasksByTag.put(tag, this);
        new Thread(this::run, "download-" + id).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void run() {
        for (DownloadListenerBase l : listeners) {
            l.onTaskStart(this);
        }
        DownloadCause cause = DownloadCause.COMPLETED;
        Exception realCause = null;
        long startedAt = System.currentTimeMillis();
        long offset = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Map<String, List<String>> requestHeaders = connection.getRequestProperties();
            for (DownloadListenerBase l : listeners) {
                l.onConnected(this, 1, requestHeaders);
            }
            int code = connection.getResponseCode();
            for (DownloadListenerBase l : listeners) {
                l.onHeadersReceived(this, 1, code, connection.getHeaderFields());
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            DownloadTaskInfo taskInfo = new DownloadTaskInfo(connection.getContentLengthLong(), 0);
            info = taskInfo;
            for (DownloadListenerBase l : listeners) {
                l.onInfoReady(this, taskInfo, false, new ListenerAssist.ListenerModel());
            }
            file.getParentFile().mkdirs();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    offset += n;
                    taskInfo.setTotalOffset(offset);
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(offset, startedAt);
                    }
                }
            }
            if (cancelled) {
                cause = DownloadCause.CANCELED;
            } else {
                reportProgress(offset, startedAt);
            }
        } catch (Exception e) {
            cause = DownloadCause.ERROR;
            realCause = e;
        }
        for (DownloadListenerBase l : listeners) {
            l.onTaskEnd(this, cause, realCause, speed(offset, startedAt));
        }
    }

    private void reportProgress(long offset, long startedAt) {
        DownloadInfo speed = speed(offset, startedAt);
        for (DownloadListenerBase l : listeners) {
            l.onProgress(this, offset, speed);
        }
    }

    private static DownloadInfo speed(long offset, long startedAt) {
        return new DownloadInfo(offset * 1000 / Math.max(System.currentTimeMillis() - startedAt, 1));
    }
}
