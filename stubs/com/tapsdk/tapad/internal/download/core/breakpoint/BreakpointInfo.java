// Download engine replacement: a task's total length and how much of it is on disk.
package com.tapsdk.tapad.internal.download.core.breakpoint;

public class BreakpointInfo {
    private final long totalLength;
    private volatile long totalOffset;

    public BreakpointInfo(long totalLength, long totalOffset) {
        this.totalLength = totalLength;
        this.totalOffset = totalOffset;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getTotalOffset() {
        return totalOffset;
    }

    public void setTotalOffset(long totalOffset) {
        this.totalOffset = totalOffset;
    }

    @Override
    public String toString() {
        return totalOffset + "/" + totalLength;
    }
}
