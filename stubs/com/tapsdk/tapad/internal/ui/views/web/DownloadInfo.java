// Stand-in for the Tap ad kit (ad service): a download that a web page started.
package com.tapsdk.tapad.internal.ui.views.web;

public class DownloadInfo {
    public final String url;
    public final String userAgent;
    public final String contentDisposition;
    public final String mimetype;
    public final long contentLength;

    public DownloadInfo(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
        this.contentLength = contentLength;
    }
}
