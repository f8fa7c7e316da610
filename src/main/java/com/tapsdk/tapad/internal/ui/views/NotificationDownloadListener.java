/*
 * Shows and updates a system notification that tracks one app-download task for an ad, from start
 * through progress to a final completed or interrupted state. initNotification builds the builder
 * and, on devices without known custom-view problems, a RemoteViews layout. It must run before the
 * download callbacks, which all write into that builder and repost it under notifyId. A static map
 * shared by every instance links each package to its newest notification id. A listener posts only
 * while its own id is still in that map, so a newer download of the same package silences the
 * older one. Tap, delete, pause and resume actions are PendingIntents aimed at
 * ApkNotificationReceiver or, after a completed download, at
 * Stub_Install_or_OpenApp_Translucent_Activity.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cause.DownloadCause;
import config.ConfigManager;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.constants.Constants;
import com.tapsdk.tapad.internal.ApkNotificationReceiver;
import com.tapsdk.tapad.internal.download.DownloadInfo;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.breakpoint.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.support.listener.DownloadListenerBase;
import com.tapsdk.tapad.internal.download.support.listener.assist.ListenerAssist;
import com.tapsdk.tapad.internal.install.InstallHelper;
import com.tapsdk.tapad.internal.utils.AppInstallUtils;
import com.tapsdk.tapad.internal.utils.DeviceUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download callbacks arrive through DownloadListenerBase; only start, info-ready, progress and end
 * change the notification, and the other overrides are left empty.
 */
public class NotificationDownloadListener extends DownloadListenerBase {
    public static final String NOTIFICATION_CHANNEL_ID = "TapAdNotificationChannelID";
    /**
     * Shared by all listeners: maps a package name to the id of the notification now showing that
     * package's download. It is checked before every post and replaced when a new task for the
     * same package starts.
     */
    private static final ConcurrentHashMap<String, Integer> notifyIdByPackage = new ConcurrentHashMap<>();
    /**
     * Hands out notification ids starting at 1, so a notifyId of 0 means onTaskStart has not yet
     * run for this listener.
     */
    private static final AtomicInteger notifyIdCounter = new AtomicInteger(0);
    private final Context context;
    private final AdInfo adInfo;
    private final boolean useCustomView;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Volatile so a progress or end callback on another thread sees the flag set by onTaskStart.
     */
    private volatile boolean started = false;
    /**
     * Created only when useCustomView is true, and every use of it is guarded by that flag.
     */
    private RemoteViews customViews;
    /**
     * Divides byte counts so they fit the int arguments of the progress bar; stays 1 unless
     * onInfoReady sees a length above Integer.MAX_VALUE.
     */
    private int progressDivisor = 1;
    private int notifyId = 0;

    public NotificationDownloadListener(Context context, @NonNull AdInfo adInfo) {
        super();
        // Holding the application context rather than the caller's keeps the listener from being
        // tied to an activity's lifetime; it builds every intent and RemoteViews here.
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        // Decided once; the builder setup in initNotification and every later update branch on it.
        this.useCustomView = shouldUseCustomView();
    }

    private void log(String msg) {
    }

    /**
     * Falls back to the plain builder style on API 27 devices that DeviceUtils flags, and on any
     * device for which it reports a custom-view issue.
     */
    private boolean shouldUseCustomView() {
        if (DeviceUtils.hasApi27NotificationIssue() && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            return false;
        }
        if (DeviceUtils.hasCustomViewIssue()) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized so two threads cannot interleave assigning notificationManager, builder and
     * customViews. Must be called before any download callback, since those dereference builder
     * and notificationManager without null checks.
     */
    public synchronized void initNotification() {

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "TapAdNotification", NotificationManager.IMPORTANCE_DEFAULT);
            // The channel has no sound, so progress reposts stay silent on API 26 and later.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        // Only-alert-once keeps the frequent reposts under the same id from alerting again after
        // the first post.
        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // The plain style is marked ongoing so a running download cannot be swiped away; the
        // custom style draws the layout inside the system decoration instead.
        if (!useCustomView) {
            builder.setOngoing(true);
        } else {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            customViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);
            builder.setCustomContentView(customViews);
        }
    }

    /**
     * After a failure, switches an assigned notification (notifyId above 0) to the interrupted
     * text and reposts it a second later; a success, or a listener that never started, does
     * nothing.
     */
    public void showFinishedState(boolean success) {
        if (!success && notifyId > 0) {
            if (useCustomView) {
                customViews.setViewVisibility(R.id.progress_bar, View.GONE);
                customViews.setTextViewText(R.id.text_status, context.getString(R.string.download_interrupted));
            } else {
                builder.setContentText(context.getString(R.string.download_interrupted));
                builder.setProgress(0, 0, false);
            }
            if (notifyIdByPackage.containsValue(notifyId)) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checked both when scheduling and when the timer fires, since a newer
                        // task for the same package may take the map entry in between.
                        if (notifyIdByPackage.containsValue(notifyId)) {
                            notificationManager.notify(notifyId, builder.build());
                        }
                        // one post per timer, so its thread ends here
                        timer.cancel();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onTaskStart(@NonNull DownloadTask task) {
        started = true;
        // Uses the host app's notification icon when it has one, otherwise the SDK default
        // drawable.
        int resId = AppInstallUtils.getNotificationIconRes(context);
        if (resId <= 0) {
            resId = R.drawable.default_notification_icon;
        }

        // FLAG_IMMUTABLE exists from API 23 (M), so it is added only there; UPDATE_CURRENT
        // refreshes the extras when a matching PendingIntent already exists.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        if (!useCustomView) {
            builder.setOngoing(true);
            // Indeterminate bar until onInfoReady supplies the total length.
            builder.setProgress(0, 0, true);
        }
        builder.setSmallIcon(resId)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());
        // A previous download of the same package has its notification cancelled and its entry
        // removed, which also stops the old listener from posting because its id is no longer in
        // the map.
        Integer oldTaskId = notifyIdByPackage.get(adInfo.appInfo.packageName);
        if (oldTaskId != null) {
            TapADLogger.d("NotificationActivity find ad oldTaskId = " + oldTaskId);
            notificationManager.cancel(oldTaskId);
            notifyIdByPackage.remove(adInfo.appInfo.packageName);
        }
        // Example: the first task in the process gets id 1, the next 2; the id also serves as the
        // PendingIntent request code below.
        notifyId = notifyIdCounter.addAndGet(1);
        notifyIdByPackage.put(adInfo.appInfo.packageName, notifyId);
        //delete相关
        int buttonSwitch = ConfigManager.get("download_cancelable_switch", Integer.class, -1);
        if (buttonSwitch == Constants.SwitchValue.ENABLED) {
            Intent deleteIntent = new Intent(this.context, ApkNotificationReceiver.class);
            deleteIntent.setAction("notificaton_delete");
            deleteIntent.putExtra("download_task_tag", (String) task.getTag());
            deleteIntent.putExtra("download_task_id", task.getId());

            // Swiping the notification away sends the delete action with the task tag and id to
            // ApkNotificationReceiver.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notifyId, deleteIntent, flag);
            builder.setDeleteIntent(deletePendingIntent);

            //pauseintent相关
            if (useCustomView) {
                Intent pauseIntent = new Intent(this.context, ApkNotificationReceiver.class);
                pauseIntent.setAction("notificaton_pause");
                pauseIntent.putExtra("download_task_tag", (String) task.getTag());
                // Shares request code notifyId with the delete intent but carries a different
                // action, so the system keeps them as separate PendingIntents.
                PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, notifyId, pauseIntent, flag);

                customViews.setViewVisibility(R.id.button_resume, View.GONE);
                customViews.setViewVisibility(R.id.button_pause, View.VISIBLE);
                customViews.setOnClickPendingIntent(R.id.button_pause, pausePendingIntent);
            } else {
                //下载过程中展示的是暂停逻辑
                Intent pauseIntent = new Intent(this.context, ApkNotificationReceiver.class);
                pauseIntent.setAction("notificaton_pause");
                pauseIntent.putExtra("download_task_tag", (String) task.getTag());
                PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, notifyId, pauseIntent, flag);
                // Without a custom layout there is no button, so tapping the notification body
                // pauses the download.
                builder.setContentIntent(pausePendingIntent);
            }

        } else if (useCustomView) {
            // With cancelling disabled the layout shows neither button.
            customViews.setViewVisibility(R.id.button_pause, View.GONE);
            customViews.setViewVisibility(R.id.button_resume, View.GONE);
        }

        TapADLogger.d("NotificationActivity taskStart id = " + notifyId + " apk = " + adInfo.appInfo.packageName);
        Notification notification = builder.build();
        // This first post carries only FLAG_NO_CLEAR, since the assignment overwrites the flags
        // the builder set.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // The app icon is fetched off the main thread: Glide's submit().get() blocks on an io
        // scheduler thread, and the bitmap is applied on the main thread. A load failure reaches
        // the empty error consumer, leaving only the small icon.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                try {
                    emitter.onNext(Glide.with(context).asBitmap().load(adInfo.appInfo.appIconImage.imageUrl).submit().get());
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            // The custom layout's image view gets the bitmap only on API 24 (N)
                            // and later; otherwise it becomes the large icon.
                            if (useCustomView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                customViews.setImageViewBitmap(R.id.image_icon, bitmap);
                            } else {
                                builder.setLargeIcon(bitmap);
                            }
                            if (notifyIdByPackage.containsValue(notifyId)) {
                                notificationManager.notify(notifyId, builder.build());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // icon load failures are ignored
                    }
                });

        // Posted right away, usually before the icon arrives; the icon consumer reposts later
        // under the same id.
        if (notifyIdByPackage.containsValue(notifyId)) {
            notificationManager.notify(notifyId, notification);
        }
    }

    @Override
    public void onConnected(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void onRetry(@NonNull DownloadTask task, int failedCause, BreakpointInfo info, @NonNull DownloadInfo downloadInfo) {

    }

    @Override
    public void onProgress(@NonNull DownloadTask task, long currentOffset, @NonNull DownloadInfo downloadInfo) {
        TapADLogger.d("NotificationActivity progress " + currentOffset + " id = " + notifyId);
        // If the start callback was missed, it runs first so the builder has an icon and this
        // listener has an id.
        if (!started) onTaskStart(task);

        // Without breakpoint info the length is taken as 1, which keeps the percentage division
        // away from zero.
        long contentLength = task.getInfo() == null ? 1 : task.getInfo().getTotalLength();
        // Holds remaining seconds: bytes left divided by bytes per second, with the rate floored
        // at 1. Example: 1,000 total, 250 done, 250 B/s gives 750 / 250 = 3.
        int speed = (int) ((contentLength - currentOffset) / Math.max(downloadInfo.getBytesPerSecond(), 1));

        if (useCustomView) {
            customViews.setTextViewText(R.id.text_title, adInfo.materialInfo.title);
            // Example: 250 of 1,000 bytes shows 25%; a zero length skips the text rather than
            // divide by zero.
            if (contentLength != 0) {
                customViews.setTextViewText(R.id.text_percent, currentOffset * 100 / contentLength + "%");
            }
            // Both values go through the same divisor, so their ratio survives the int cast.
            customViews.setProgressBar(R.id.progress_bar, (int) (contentLength / progressDivisor), (int) (currentOffset / progressDivisor), false);
            customViews.setTextViewText(R.id.text_status, downloadInfo.getSpeedText());
            customViews.setTextViewText(R.id.text_remaining, context.getString(R.string.time_remaining) + " " + speed + context.getString(R.string.seconds_unit));

        } else {
            builder.setContentTitle(adInfo.materialInfo.title);
            builder.setProgress((int) (contentLength / progressDivisor),
                    (int) (currentOffset / progressDivisor), false);
            if (contentLength != 0) {
                builder.setContentInfo(currentOffset * 100 / contentLength + "%");
            }
            builder.setContentText(context.getString(R.string.time_remaining) + " " + speed + context.getString(R.string.seconds_unit));
        }

        Notification notification = builder.build();
        // Added to the builder's flags, so the alert-once flag stays on every progress repost.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (notifyIdByPackage.containsValue(notifyId)) {
            notificationManager.notify(notifyId, notification);
        }
    }

    @Override
    public void onBlockProgress(@NonNull DownloadTask task, int index, long workOffset, @NonNull DownloadInfo downloadInfo) {

    }

    @Override
    public void onHeadersReceived(@NonNull DownloadTask task, int blockCount, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void onInfoReady(@NonNull DownloadTask task, @NonNull DownloadTaskInfo info, boolean fromBreakpoint, @NonNull ListenerAssist.ListenerModel model) {
        TapADLogger.d("NotificationActivity infoReady " + info + " id = " + notifyId);
        // lengths beyond the int range are scaled down for the progress bar
        if (info.getTotalLength() > Integer.MAX_VALUE) {
            // The divisor is rounded up: a length of 3,000,000,000 or 4,294,967,294 gives a divisor
            // of 2. Lengths up to Integer.MAX_VALUE keep the divisor at 1.
            progressDivisor = (int) ((info.getTotalLength() - 1) / Integer.MAX_VALUE + 1);
        }

        // The bar stays indeterminate here even though length and offset are already set;
        // onProgress makes it determinate.
        if (!useCustomView) {
            builder.setProgress((int) (info.getTotalLength() / progressDivisor), (int) (info.getTotalOffset() / progressDivisor), true);
        } else {
            customViews.setProgressBar(R.id.progress_bar, (int) (info.getTotalLength() / progressDivisor), (int) (info.getTotalOffset() / progressDivisor), true);
        }
        if (notifyIdByPackage.containsValue(notifyId)) {
            notificationManager.notify(notifyId, builder.build());
        }
    }

    @Override
    public void onTaskEnd(@NonNull DownloadTask task, @NonNull DownloadCause cause, @Nullable Exception realCause, @NonNull DownloadInfo downloadInfo) {
        // Same lazy start as in onProgress, for a task that ends without having reported a start.
        if (!started) onTaskStart(task);
        TapADLogger.d("NotificationActivity taskEnd " + cause + " id = " + notifyId);
        updateFinishState(cause, task);
    }

    /**
     * 判断失败/成功/完成 状态更新 相关的点击事件
     *
     * @param cause 结果 成功/失败/未完成
     * @param task  下载任务相关的信息
     */
    public void updateFinishState(DownloadCause cause, DownloadTask task) {
        // The finished notification is no longer ongoing and is dismissed by a tap.
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        log("NotificationDownloadListener updateDownloadSuccessState:cause" + cause + ",Task:"
                + (task != null ? ("id:" + task.getId() + ", url:" + task.getUrl()) : ""));
        //标记是否中断下载的开关
        int buttonSwitch = ConfigManager.get("download_cancelable_switch", Integer.class, -1);
        if (useCustomView) {
            customViews.setTextViewText(R.id.text_title, adInfo.materialInfo.title);
            customViews.setTextViewText(R.id.text_percent, "");
            customViews.setTextViewText(R.id.text_status, context.getString(cause == DownloadCause.COMPLETED ? R.string.download_completed : R.string.download_interrupted));
            customViews.setTextViewText(R.id.text_remaining, "");
            //进度条不可见
            customViews.setViewVisibility(R.id.progress_bar, View.GONE);

            if (buttonSwitch == Constants.SwitchValue.ENABLED) {
                //文字按钮
                Intent resumeIntent = new Intent(this.context, ApkNotificationReceiver.class);
                resumeIntent.setAction("notificaton_resume");
                resumeIntent.putExtra("download_task_tag", (String) task.getTag());
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flag = flag | PendingIntent.FLAG_IMMUTABLE;
                }

                // The resume broadcast carries the ad, notification id, file path and a success
                // code of 0 for COMPLETED or -1 otherwise, so the receiver can tell resuming from
                // installing.
                resumeIntent.putExtra("ad", adInfo);
                resumeIntent.putExtra("notifyId", notifyId);
                if (task.getFile() != null) {
                    resumeIntent.putExtra("filePath", task.getFile().getAbsolutePath());
                }
                resumeIntent.putExtra("success", cause == DownloadCause.COMPLETED ? 0 : -1);
                // Request code notifyId with the resume action keeps it apart from the action-less
                // content broadcast built below under the same code.
                PendingIntent resumePendingIntent = PendingIntent.getBroadcast(context, notifyId, resumeIntent, flag);


                customViews.setViewVisibility(R.id.button_pause, View.GONE);
                customViews.setViewVisibility(R.id.button_resume, View.VISIBLE);
                if (cause == DownloadCause.COMPLETED) {
                    customViews.setTextViewText(R.id.button_resume, "安装");
                }
                customViews.setOnClickPendingIntent(R.id.button_resume, resumePendingIntent);
            }
        } else {
            builder.setContentTitle(adInfo.materialInfo.title);
            builder.setProgress(0, 0, false);

            builder.setContentText(context.getString(cause == DownloadCause.COMPLETED ? R.string.download_completed : R.string.download_interrupted));
        }

        Intent intent = new Intent(this.context, ApkNotificationReceiver.class);
        intent.putExtra("ad", adInfo);
        intent.putExtra("notifyId", notifyId);

        if (task != null && task.getFile() != null) {
            String filePath = task.getFile().getAbsolutePath();
            log("NotificationDownloadListener filePath:" + filePath);
            intent.putExtra("filePath", filePath);
        } else {
            log("NotificationDownloadListener no file found");
        }

        // 0 marks COMPLETED, -1 any other cause.
        int successType = cause == DownloadCause.COMPLETED ? 0 : -1;
        PendingIntent pendingIntent = null;
        // A completed download first tries a content intent that opens
        // Stub_Install_or_OpenApp_Translucent_Activity to install or open the app; a throw or a
        // null appInfo leaves pendingIntent null.
        if (successType == 0 && task != null) {
            try {
                if (adInfo.appInfo != null) {
                    Intent installOrOpenIntent = Stub_Install_or_OpenApp_Translucent_Activity.getNewIntent(context, task.getFile(), adInfo,
                            new InstallHelper.InstallCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    log("NotificationDownloadListener install callback onResult");
                                }
                            });
                    int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    pendingIntent = PendingIntent.getActivity(context, notifyId, installOrOpenIntent, flag);
                    log("NotificationDownloadListener get (install app)/(open app) pendingIntent success");
                }
            } catch (Throwable ignored) {
            }
        }
        // Fallback broadcast to ApkNotificationReceiver carrying the success code, used for every
        // non-completed cause and whenever the activity intent could not be built.
        if (pendingIntent == null) {
            intent.putExtra("success", successType);
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
            }
            pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, flag);
            log("NotificationDownloadListener use origin logic to send broadcast");
        }
        builder.setContentIntent(pendingIntent);
        Notification n = builder.build();
        // A completed notification carries only FLAG_AUTO_CANCEL so a tap removes it; any other
        // end keeps FLAG_NO_CLEAR so clear-all leaves it in place.
        n.flags = successType == 0 ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR;

        // The final state is posted one second later on a Timer thread, and only if this listener
        // still owns the package's map entry at that moment.
        if (notifyIdByPackage.containsValue(notifyId)) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (notifyIdByPackage.containsValue(notifyId)) {
                        notificationManager.notify(notifyId, n);
                    }
                    // one post per timer, so its thread ends here
                    timer.cancel();
                }
            }, 1000);
        }
    }

}
