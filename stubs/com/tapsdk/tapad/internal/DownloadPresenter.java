// Stand-in for the Tap ad kit (ad service): runs an ad's app download through a DownloadTask with a
// NotificationDownloadListener, keeps its state and progress, and tells its callbacks on the main thread.
// Its callback carries the callbacks of both ad-kit versions that call it.
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.download.DownloadInfo;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.support.listener.DownloadListenerBase;
import com.tapsdk.tapad.internal.ui.views.NotificationDownloadListener;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cause.DownloadCause;

public class DownloadPresenter {
    public enum DownloadState {
        DEFAULT, STARTED, COMPLETED, ERROR
    }

    public interface DownloadCallback {
        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        default void onComplete() {
        }

        default void onFail() {
        }

        default void onPause() {
        }

        default void onInstall() {
        }

        default void onStateChanged() {
        }

        default void onDownloadProgress(int progress) {
        }

        default void onDownloadComplete() {
        }

        default void onDownloadError() {
        }

        default void onInstallSuccess() {
        }

        default void onInstallFail() {
        }
    }

    public interface Action {
    }

    public static class DownloadAction implements Action {
        final AdInfo adInfo;

        public DownloadAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    public static class RetryDownloadAction extends DownloadAction {
        public RetryDownloadAction(AdInfo adInfo) {
            super(adInfo);
        }
    }

    public static class InstallAction implements Action {
        final AdInfo adInfo;

        public InstallAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    public static class StopDownloadAction implements Action {
    }

    private final Context context;
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DownloadState state = DownloadState.DEFAULT;
    private volatile int progress = 0;
    private DownloadTask task;

    public DownloadPresenter(Context context, DownloadCallback callback) {
        this.context = context.getApplicationContext();
        callbacks.add(callback);
    }

    public void addCallback(DownloadCallback callback) {
        callbacks.add(callback);
    }

    public DownloadState getState() {
        return state;
    }

    public DownloadState getDownloadState() {
        return state;
    }

    public int getDownloadProgress() {
        return progress;
    }

    public void retry(RetryDownloadAction action) {
        handleAction(action);
    }

    public void handleAction(Action action) {
        if (action instanceof DownloadAction) {
            download(((DownloadAction) action).adInfo);
        } else if (action instanceof InstallAction) {
            AdInfo adInfo = ((InstallAction) action).adInfo;
            Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.getNewIntent(context,
                    ApkFileHelper.getApkFile(context, adInfo), adInfo, success -> {
                        for (DownloadCallback c : callbacks) {
                            c.onInstall();
                            if (success) {
                                c.onInstallSuccess();
                            } else {
                                c.onInstallFail();
                            }
                        }
                    });
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (task != null) {
            // stop and cancel
            task.cancel();
        }
    }

    private void download(AdInfo adInfo) {
        if (task != null) {
            task.cancel();
        }
        NotificationDownloadListener notification = new NotificationDownloadListener(context, adInfo);
        notification.initNotification();
        task = new DownloadTask(adInfo.appInfo.downloadUrl, ApkFileHelper.getApkFile(context, adInfo), adInfo.appInfo.packageName);
        final DownloadTask current = task;
        state = DownloadState.STARTED;
        progress = 0;
        for (DownloadCallback c : callbacks) {
            c.onStart();
            c.onStateChanged();
        }
        task.enqueue(notification, new DownloadListenerBase() {
            @Override
            public void onProgress(DownloadTask t, long currentOffset, DownloadInfo downloadInfo) {
                long total = t.getInfo() == null ? 0 : t.getInfo().getTotalLength();
                final int percent = total > 0 ? (int) (currentOffset * 100 / total) : 0;
                mainHandler.post(() -> {
                    if (task != current) {
                        return;
                    }
                    progress = percent;
                    for (DownloadCallback c : callbacks) {
                        c.onProgress(percent);
                        c.onDownloadProgress(percent);
                    }
                });
            }

            @Override
            public void onTaskEnd(DownloadTask t, DownloadCause cause, Exception realCause, DownloadInfo downloadInfo) {
                mainHandler.post(() -> {
                    if (task != current) {
                        return;
                    }
                    ended(cause);
                });
            }
        });
    }

    private void ended(DownloadCause cause) {
        state = cause == DownloadCause.COMPLETED ? DownloadState.COMPLETED
                : cause == DownloadCause.ERROR ? DownloadState.ERROR : DownloadState.DEFAULT;
        if (state == DownloadState.COMPLETED) {
            progress = 100;
        }
        for (DownloadCallback c : callbacks) {
            c.onStateChanged();
            if (cause == DownloadCause.COMPLETED) {
                c.onComplete();
                c.onDownloadComplete();
            } else if (cause == DownloadCause.ERROR) {
                c.onFail();
                c.onDownloadError();
            } else {
                c.onPause();
            }
        }
    }
}
