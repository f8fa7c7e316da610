// Download engine replacement: why a download task ended.
package cause;

public enum DownloadCause {
    COMPLETED, ERROR, CANCELED
}
