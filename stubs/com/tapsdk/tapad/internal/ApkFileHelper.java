// Stand-in for the Tap ad kit (ad service): where an ad's APK is downloaded to.
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class ApkFileHelper {
    public static File getApkFile(Context context, AdInfo adInfo) {
        return new File(context.getCacheDir(), adInfo.appInfo.packageName + ".apk");
    }
}
