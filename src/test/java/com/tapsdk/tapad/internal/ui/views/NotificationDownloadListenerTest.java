/*
 * Tests the Tap ad SDK's download notification. DownloadPresenter downloads an ad's APK from a
 * LoopbackServer into the cache directory while NotificationDownloadListener posts and updates its
 * notification; the tests read the notification back by inflating its RemoteViews. The served APK
 * is gated, so the first half arrives and the download then stalls until the test opens the gate,
 * which lets the running state be checked before completion. Other tests drive the listener
 * directly with hand-made tasks to check takeover by a newer task, scaling of lengths past the int
 * range, and the per-app install intent. tearDown opens the gate and clears the cancelable switch,
 * so neither carries over into later tests.
 */
package com.tapsdk.tapad.internal.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cocos.game.LoopbackServer;
import com.cocos.game.ScriptBridge;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.download.DownloadInfo;
import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.internal.download.core.breakpoint.BreakpointInfo;
import com.tapsdk.tapad.internal.download.core.breakpoint.DownloadTaskInfo;
import com.tapsdk.tapad.internal.download.support.listener.assist.ListenerAssist;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cause.DownloadCause;
import config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationDownloadListenerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final CountDownLatch gate = new CountDownLatch(1);
    private LoopbackServer server;
    private AdInfo ad;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        ad = new AdInfo();
        ad.materialInfo.title = "Star Game";
        ad.appInfo.packageName = "com.example.star";
        // A 256 KiB body is served gated: 128 KiB go out, and the rest waits for the gate.
        ad.appInfo.downloadUrl = server.serveGated("/star.apk", new byte[256 * 1024], gate);
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop();
        ConfigManager.set("download_cancelable_switch", null);
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    private View shown(Notification notification) {
        // Inflating the RemoteViews into a parent gives real views whose text and visibility can
        // be read.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private String text(Notification notification, int id) {
        return ((TextView) shown(notification).findViewById(id)).getText().toString();
    }

    private DownloadPresenter download() {
        DownloadPresenter presenter = new DownloadPresenter(context, new DownloadPresenter.DownloadCallback() {
        });
        presenter.handleAction(new DownloadPresenter.DownloadAction(ad));
        return presenter;
    }

    @Test
    public void downloadShowsProgressThenTheCompletedStateThatInstalls() {
        DownloadPresenter presenter = download();
        // the first half is in, the rest waits behind the gate
        ScriptBridge.waitFor(() -> posted().size() == 1 && text(posted().get(0), R.id.text_percent).endsWith("%"));
        assertEquals("Star Game", text(posted().get(0), R.id.text_title));
        // A status ending in /s and the remaining-time label show the running state, with a rate
        // and a time estimate.
        assertTrue(text(posted().get(0), R.id.text_status).endsWith("/s"));
        assertTrue(text(posted().get(0), R.id.text_remaining).startsWith("剩余时间 "));
        assertEquals(View.VISIBLE, shown(posted().get(0)).findViewById(R.id.progress_bar).getVisibility());

        gate.countDown();
        ScriptBridge.waitFor(() -> presenter.getState() == DownloadPresenter.DownloadState.COMPLETED);
        // The file is named after the package, sits in the cache directory, and holds all 262144
        // bytes once the gate opens.
        assertEquals(256 * 1024, new File(context.getCacheDir(), "com.example.star.apk").length());

        // the final state is posted a second after the end
        ScriptBridge.waitFor(() -> posted().get(0).contentIntent != null);
        Notification done = posted().get(0);
        assertEquals("下载完成", text(done, R.id.text_status));
        assertEquals(View.GONE, shown(done).findViewById(R.id.progress_bar).getVisibility());
        ShadowPendingIntent install = shadowOf(done.contentIntent);
        assertTrue(install.isActivityIntent());
        // Tapping the finished notification opens the stub install activity through an activity
        // intent.
        assertEquals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName(), install.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void failedDownloadEndsInterrupted() {
        ad.appInfo.packageName = "com.example.missing";
        // Nothing is served at this path, so the server answers 404 and the download ends in
        // ERROR.
        ad.appInfo.downloadUrl = server.url("/missing.apk");
        DownloadPresenter presenter = download();
        ScriptBridge.waitFor(() -> presenter.getState() == DownloadPresenter.DownloadState.ERROR);

        ScriptBridge.waitFor(() -> posted().get(0).contentIntent != null);
        assertEquals("下载中断", text(posted().get(0), R.id.text_status));
        // The interrupted notification carries a broadcast intent instead of the install activity.
        assertTrue(shadowOf(posted().get(0).contentIntent).isBroadcastIntent());
    }

    @Test
    public void cancelableSwitchSetsPauseAndDeleteAndTheResumeButtonInstalls() {
        // Setting the switch to 1 turns on the delete intent and the pause button; tearDown sets
        // it back to null.
        ConfigManager.set("download_cancelable_switch", 1);
        ad.appInfo.packageName = "com.example.cancelable";
        download();
        ScriptBridge.waitFor(() -> posted().size() == 1);

        Notification running = posted().get(0);
        assertEquals("notificaton_delete", shadowOf(running.deleteIntent).getSavedIntent().getAction());
        // The delete intent names the download by its package, passed as download_task_tag.
        assertEquals("com.example.cancelable", shadowOf(running.deleteIntent).getSavedIntent().getStringExtra("download_task_tag"));
        assertEquals(View.VISIBLE, shown(running).findViewById(R.id.button_pause).getVisibility());

        gate.countDown();
        // Once the gate opens and the download ends, the resume button shows with the install
        // label.
        ScriptBridge.waitFor(() -> shown(posted().get(0)).findViewById(R.id.button_resume).getVisibility() == View.VISIBLE);
        assertEquals("安装", text(posted().get(0), R.id.button_resume));
    }

    @Test
    public void newerTaskForThePackageTakesOverTheNotification() {
        // Both listeners share one package and one file, so they compete for the same
        // notification.
        File apk = new File(context.getCacheDir(), "same.apk");
        ad.appInfo.packageName = "com.example.same";
        NotificationDownloadListener older = new NotificationDownloadListener(context, ad);
        older.initNotification();
        DownloadTask olderTask = new DownloadTask(ad.appInfo.downloadUrl, apk, "com.example.same");
        older.onTaskStart(olderTask);
        assertEquals(1, posted().size());

        NotificationDownloadListener newer = new NotificationDownloadListener(context, ad);
        newer.initNotification();
        newer.onTaskStart(new DownloadTask(ad.appInfo.downloadUrl, apk, "com.example.same"));
        // Progress from the older task after the newer one has started is ignored: there is still
        // one notification, and the percent text stays empty.
        older.onProgress(olderTask, 10, new DownloadInfo(100));

        assertEquals(1, posted().size());
        assertEquals("", text(posted().get(0), R.id.text_percent));
    }

    @Test
    public void progressOfALengthBeyondTheIntRangeIsScaledDown() {
        // 3,000,000,000 bytes is more than Integer.MAX_VALUE (2,147,483,647), so the value cannot
        // be given to a ProgressBar as it is.
        BreakpointInfo info = new DownloadTaskInfo(3_000_000_000L, 0);
        DownloadTask task = new DownloadTask(ad.appInfo.downloadUrl, new File(context.getCacheDir(), "big.apk"), "com.example.star") {
            @Override
            public BreakpointInfo getInfo() {
                return info;
            }
        };
        NotificationDownloadListener listener = new NotificationDownloadListener(context, ad);
        listener.initNotification();
        listener.onTaskStart(task);
        listener.onInfoReady(task, (DownloadTaskInfo) info, false, new ListenerAssist.ListenerModel());
        listener.onProgress(task, 1_000_000_000L, new DownloadInfo(100));

        ProgressBar bar = shown(posted().get(0)).findViewById(R.id.progress_bar);
        // Both values are halved to fit an int: 3,000,000,000 becomes 1,500,000,000 and
        // 1,000,000,000 becomes 500,000,000, while the percent keeps the ratio, 1/3 shown as 33%.
        assertEquals(1_500_000_000, bar.getMax());
        assertEquals(500_000_000, bar.getProgress());
        assertEquals("33%", text(posted().get(0), R.id.text_percent));
    }

    @Test
    public void eachCompletedNotificationInstallsItsOwnApp() {
        for (String app : new String[]{"first", "second"}) {
            AdInfo info = new AdInfo();
            info.materialInfo.title = app;
            info.appInfo.packageName = "com.example." + app;
            NotificationDownloadListener listener = new NotificationDownloadListener(context, info);
            listener.initNotification();
            // Each task points at its own file in the cache directory, and its finished
            // notification should carry that file as filePath.
            DownloadTask task = new DownloadTask(ad.appInfo.downloadUrl, new File(context.getCacheDir(), app + ".apk"), app);
            // Ending the task as COMPLETED posts the finished notification without any download
            // taking place.
            listener.onTaskEnd(task, DownloadCause.COMPLETED, null, new DownloadInfo(100));
        }
        // another test's download may post here as well, so only these two apps are looked at
        ScriptBridge.waitFor(() -> posted().stream().filter(n -> n.contentIntent != null && text(n, R.id.text_title).matches("first|second")).count() == 2);

        for (Notification done : posted()) {
            String app = text(done, R.id.text_title);
            if (app.matches("first|second")) {
                // The filePath extra must be the absolute path of this app's own APK, not another
                // task's.
                assertEquals(new File(context.getCacheDir(), app + ".apk").getAbsolutePath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("filePath"));
            }
        }
    }
}
