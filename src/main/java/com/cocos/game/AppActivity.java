package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.qiniu.android.storage.UploadManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public class AppActivity extends CocosActivity {
    Activity activity;
    ATRewardVideoAd mRewardVideoAd;
    String rewardTakuPlacementID = "YOUR_TOPON_PLACEMENT_ID";
    String scenarioId = "YOUR_TOPON_SCENARIO_ID";
    private TapRewardVideoAd horizontalCachedAdInfo;
    private TapAdNative tapAdNative;

    String TAG = "";
    int errorTime = 2;

    // Method bodies live in native code and are registered when the class loads
    static {
        DtcLoader.registerNativesForClass(0, AppActivity.class);
        Hidden0.special_clinit_0_500(AppActivity.class);
    }

    static native TapRewardVideoAd access$000(AppActivity activity);

    static native TapRewardVideoAd access$002(AppActivity activity, TapRewardVideoAd ad);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    public native void initJsb();

    private native void _lambda$initJsb$0(String arg);

    private native void _lambda$initJsb$1(String arg);

    private native void _lambda$initJsb$2(JsbBridgeWrapper wrapper, String arg);

    public native void initUploadManager();

    public native static String saveUserData(String value);

    public native static String saveUserDataBase(String value);

    public native static String readUserData(String url);

    public native static String readUserDataBase(String url);

    public native static String readUserDataFromWeb(String url, String value);

    public native static String saveUserDataFromWeb(String name, String value);

    public native static void e(AppActivity obj, JsbBridgeWrapper wrapper, String arg);

    public native static void d(AppActivity obj, String info);

    public native static String wget(String url);

    public native static String callAppOrg(String url);

    @Override
    public native void onConfigurationChanged(Configuration newConfig);

    @Override
    public native void onLowMemory();

    @Override
    public native void onBackPressed();

    @Override
    protected native void onDestroy();

    public static native void c(AppActivity activity, String msg);

    public native String getKey(String key);

    public native void setKey(String key, String value);

    private native void handleAdBug();

    private native void loadAd();

    public native void playAdnTopOn();

    public native void playAdnTap();

    public native void joinQQGroup3();

    public native void joinQQGroup();

    public native void printLogOnUI(String msg);

    public native void playAdn();

    public native void msg(String filePath);

    public native void testQini();

    public native void topOnInit();

    @Override
    protected native void onPause();

    @Override
    protected native void onResume();

    @Override
    protected native void onRestart();

    @Override
    protected native void onStart();

    @Override
    protected native void onStop();

    @Override
    protected native void onRestoreInstanceState(Bundle savedInstanceState);

    @Override
    protected native void onSaveInstanceState(Bundle outState);

    @Override
    protected native void onNewIntent(Intent intent);

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    public native void addData();

    UploadManager uploadManager = null;

    public native void uploadQini(String key);

    private native String getProcessName();

    private native void showAd();
}
