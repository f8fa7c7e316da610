// Download engine replacement: a running task's speed.
package com.tapsdk.tapad.internal.download;

import java.util.Locale;

public class DownloadInfo {
    private final long bytesPerSecond;

    public DownloadInfo(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public String getSpeedText() {
        if (bytesPerSecond >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
        }
        if (bytesPerSecond >= 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return bytesPerSecond + " B/s";
    }
}
