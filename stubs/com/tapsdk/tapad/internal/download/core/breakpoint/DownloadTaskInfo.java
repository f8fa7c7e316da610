// Download engine replacement: the breakpoint info handed to a listener when a task's length is known.
package com.tapsdk.tapad.internal.download.core.breakpoint;

public class DownloadTaskInfo extends BreakpointInfo {
    public DownloadTaskInfo(long totalLength, long totalOffset) {
        super(totalLength, totalOffset);
    }
}
