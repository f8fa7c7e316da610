// Stand-in for the Tap ad kit (ad service): acts on the download notification's broadcasts. Pause and delete
// cancel the task with the given tag; resume (or a tap on a finished notification) installs a completed
// download and runs any other one again.
package com.tapsdk.tapad.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tapsdk.tapad.internal.download.DownloadTask;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;

public class ApkNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DownloadTask task = DownloadTask.findByTag(intent.getStringExtra("download_task_tag"));
        if ("notificaton_pause".equals(action) || "notificaton_delete".equals(action)) {
            if (task != null) {
                task.cancel();
            }
            return;
        }
        String filePath = intent.getStringExtra("filePath");
        AdInfo adInfo = intent.getParcelableExtra("ad");
        if (intent.getIntExtra("success", -1) == 0 && filePath != null && adInfo != null) {
            context.startActivity(Stub_Install_or_OpenApp_Translucent_Activity.getNewIntent(context, new File(filePath), adInfo, null)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (task != null) {
            task.start();
        }
    }
}
