// Stand-in for the Tap ad kit (ad service): opens the ad's app when it is installed, else hands the APK to the
// system installer, tells the callback whether that could start, and closes.
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tapsdk.tapad.internal.install.InstallHelper;
import com.tapsdk.tapad.internal.utils.AppInstallUtils;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * The callback rides in a static field set by getNewIntent rather than in the Intent, so a newer
 * intent replaces one still pending; onCreate answers it once, then clears it.
 */
public class Stub_Install_or_OpenApp_Translucent_Activity extends Activity {
    private static InstallHelper.InstallCallback pendingCallback;

    public static Intent getNewIntent(Context context, File apkFile, AdInfo adInfo, InstallHelper.InstallCallback callback) {
        pendingCallback = callback;
        return new Intent(context, Stub_Install_or_OpenApp_Translucent_Activity.class)
                .putExtra("filePath", apkFile == null ? null : apkFile.getAbsolutePath())
                .putExtra("ad", adInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdInfo adInfo = getIntent().getParcelableExtra("ad");
        String filePath = getIntent().getStringExtra("filePath");
        boolean started;
        if (adInfo != null && AppInstallUtils.openApp(this, adInfo.appInfo.packageName)) {
            started = true;
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                started = true;
            } catch (RuntimeException e) {
                started = false;
            }
        }
        if (pendingCallback != null) {
            pendingCallback.onResult(started);
            pendingCallback = null;
        }
        finish();
    }
}
