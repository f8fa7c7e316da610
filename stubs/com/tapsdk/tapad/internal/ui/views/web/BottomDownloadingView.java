// Stand-in for the Tap ad kit (ad service): the browser's bottom bar naming the file a page downloads.
package com.tapsdk.tapad.internal.ui.views.web;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BottomDownloadingView extends LinearLayout {
    public interface DownloadingListener {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadComplete();

        void onDownloadEnd();

        default void onDownloadStopped() {
        }

        default void onClose() {
        }
    }

    private final TextView infoText;

    public BottomDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoText = new TextView(context);
        addView(infoText);
    }

    public void showDownloadInfo(DownloadInfo downloadInfo, List<String> monitorUrls, DownloadingListener listener) {
        String name = Uri.parse(downloadInfo.url).getLastPathSegment();
        infoText.setText((name == null ? downloadInfo.url : name) + " (" + downloadInfo.contentLength + " B)");
    }
}
