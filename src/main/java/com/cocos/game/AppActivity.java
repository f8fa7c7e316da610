/*
 * Hosts the game's Cocos activity and acts as the native end of the script bridge. Script events
 * registered in initJsb are routed to rewarded-ad playback (TopOn through ATRewardVideoAd, Tap
 * through TapAdNative), QQ group intents and Qiniu uploads. Save data lives in private
 * SharedPreferences named after the package: saves write there first and then upload that stored
 * value, while reads prefer the downloaded copy and fall back to the local one. The static helpers
 * find the live instance through GlobalObject, and onCreate must set up the WebView directory,
 * upload manager and reward ad before any script call arrives.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.wxsjdzscs.Utils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends CocosActivity {
    /**
     * Set to this in onCreate.
     */
    Activity activity;
    /**
     * Created in topOnInit; playAdn and playAdnTopOn dereference it, so they rely on onCreate
     * having run.
     */
    ATRewardVideoAd mRewardVideoAd;
    /**
     * TopOn placement used to build the reward ad, and the scenario passed when showing it.
     */
    String rewardTakuPlacementID = "YOUR_TOPON_PLACEMENT_ID";
    String scenarioId = "YOUR_TOPON_SCENARIO_ID";
    /**
     * Last Tap reward ad delivered to TapRewardVideoListener, which reads and replaces it through
     * the static accessors below.
     */
    private TapRewardVideoAd horizontalCachedAdInfo;
    private TapAdNative tapAdNative;

    String TAG = "";
    /**
     * Threshold against which TopOnRewardListener compares a random draw of 1 to 99 when deciding
     * whether to upload an ad error.
     */
    int errorTime = 2;

    static TapRewardVideoAd getHorizontalCachedAdInfo(AppActivity activity) {
        return activity.horizontalCachedAdInfo;
    }

    /**
     * Stores the ad on the given activity and returns the same ad.
     */
    static TapRewardVideoAd setHorizontalCachedAdInfo(AppActivity activity, TapRewardVideoAd ad) {
        activity.horizontalCachedAdInfo = ad;
        return ad;
    }

    /**
     * handleAdBug comes first because a WebView data directory suffix can only be set before the
     * process uses any WebView; the bridge, uploader and TopOn ad are ready before scripts can
     * call in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        handleAdBug();
        initJsb();
        initUploadManager();
        topOnInit();
        tapAdNative = TapAdNative.create(this);
    }

    /**
     * Registers three script events; getKey answers through a callScript event carrying the stored
     * value, or "" when the key is absent.
     */
    public void initJsb() {
        final JsbBridgeWrapper wrapper = JsbBridgeWrapper.getInstance();
        wrapper.addScriptEventListener("callNative", arg -> onCallNative(arg));
        wrapper.addScriptEventListener("log", arg -> onLog(arg));
        wrapper.addScriptEventListener("getKey", arg -> onGetKey(wrapper, arg));
    }

    /**
     * Unknown commands are only logged, and nothing is sent back to the script.
     */
    private void onCallNative(String arg) {
        switch (arg) {
            case "playAd":
                playAdn();
                break;
            case "playAdTopOn":
                playAdnTopOn();
                break;
            case "playAdTap":
                playAdnTap();
                break;
            case "joinQQGroup":
                joinQQGroup();
                break;
            case "joinQQGroup3":
                joinQQGroup3();
                break;
            case "testQini":
                testQini();
                break;
            case "addData":
                addData();
                break;
            default:
                Log.i(TAG, "callNative: unknown command " + arg);
        }
    }

    private void onLog(String arg) {
        printLogOnUI(arg);
    }

    private void onGetKey(JsbBridgeWrapper wrapper, String arg) {
        wrapper.dispatchEventToScript("callScript", getKey(arg));
    }

    /**
     * Pins the upload zone to the authority of Utils.qiniuUploadHost, and turns HTTPS on only when
     * its scheme is exactly "https".
     */
    public void initUploadManager() {
        Uri host = Uri.parse(Utils.qiniuUploadHost);
        uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new FixedZone(new String[]{host.getAuthority()}))
                .useHttps("https".equals(host.getScheme()))
                .build());
    }

    /**
     * Casts the current Cocos activity; every static helper below fails with a ClassCastException
     * if that activity is not an AppActivity.
     */
    private static AppActivity running() {
        return (AppActivity) GlobalObject.getActivity();
    }

    /**
     * Stores the value under "userData" and then uploads the stored copy; the empty return value
     * is only there because bridge calls return a string.
     */
    public static String saveUserData(String value) {
        running().setKey("userData", value);
        running().uploadQini("userData");
        return "";
    }

    public static String saveUserDataBase(String value) {
        running().setKey("tapBase", value);
        running().uploadQini("tapBase");
        return "";
    }

    /**
     * The url is appended to Utils.qiniuDownloadUrl; if the download is empty or fails, the local
     * "userData" copy is returned instead.
     */
    public static String readUserData(String url) {
        return readUserDataFromWeb(url, running().getKey("userData"));
    }

    public static String readUserDataBase(String url) {
        return readUserDataFromWeb(url, running().getKey("tapBase"));
    }

    /**
     * Runs the download on the calling thread and can block for up to the 5 second timeout.
     */
    public static String readUserDataFromWeb(String url, String value) {
        String body = wget(Utils.qiniuDownloadUrl + url);
        return body.isEmpty() ? value : body;
    }

    /**
     * Uploads the value directly under the given name without touching SharedPreferences;
     * QiniuUploadCompletion only logs the outcome.
     */
    public static String saveUserDataFromWeb(String name, String value) {
        AppActivity app = running();
        app.uploadManager.put(value.getBytes(StandardCharsets.UTF_8), name, Utils.qiniuUploadToken, new QiniuUploadCompletion(app), null);
        return "";
    }

    /**
     * Never throws: an exception or a non-OK status yields "", so callers cannot tell an empty
     * body from a failure.
     */
    public static String wget(String url) {
        try {
            HttpResponse response = HttpRequest.get(url).timeout(5000).charset("utf-8").execute();
            return response.isOk() ? response.body() : "";
        } catch (Exception ex) {
            Log.e("wget", url, ex);
            return "";
        }
    }

    /**
     * Opens the URL with a VIEW intent; if no app handles it, the failure is only logged.
     */
    public static String callAppOrg(String url) {
        try {
            running().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            Log.e("callAppOrg", url, ex);
        }
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns "" for a missing key, which uploadQini then uploads as an empty body.
     */
    public String getKey(String key) {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * apply writes to disk later but updates the in-memory map at once, so the upload that follows
     * setKey in saveUserData already reads the new value.
     */
    public void setKey(String key, String value) {
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Only API 28 and later offer setDataDirectorySuffix; the main process keeps the default
     * directory.
     */
    private void handleAdBug() {
        // ad kits' web views in a second process need a data directory of their own
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (processName != null && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Each Tap play request starts a new load; TapRewardVideoListener shows the ad as soon as it
     * loads.
     */
    private void loadAd() {
        tapAdNative.loadRewardVideoAd(Utils.tapSpaceId, new TapRewardVideoListener(this));
    }

    /**
     * When no ad is ready, this starts a load and shows a toast, and the player has to ask again.
     */
    public void playAdnTopOn() {
        if (mRewardVideoAd.isAdReady()) {
            mRewardVideoAd.show(this, scenarioId);
        } else {
            mRewardVideoAd.load();
            printLogOnUI("广告加载中，请稍后再试");
        }
    }

    public void playAdnTap() {
        loadAd();
    }

    public void joinQQGroup3() {
        joinQQGroup(Utils.qqGroupKey3);
    }

    public void joinQQGroup() {
        joinQQGroup(Utils.qqGroupKey);
    }

    /**
     * The key goes at the end of an already URL-encoded link; when no installed app handles the
     * intent, a toast appears instead of a crash.
     */
    private void joinQQGroup(String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            printLogOnUI("未安装手机QQ或安装的版本不支持");
        }
    }

    /**
     * Posts the toast to the UI thread, so bridge or network threads can call this.
     */
    public void printLogOnUI(String msg) {
        Log.i(TAG, msg);
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Prefers TopOn when an ad is ready, and otherwise falls back to a Tap load-and-show.
     */
    public void playAdn() {
        if (mRewardVideoAd.isAdReady()) {
            playAdnTopOn();
        } else {
            playAdnTap();
        }
    }

    public void msg(String filePath) {
        printLogOnUI(filePath);
    }

    /**
     * Uploads fixed bytes under the key "test", and only the result is logged.
     */
    public void testQini() {
        uploadManager.put("test".getBytes(StandardCharsets.UTF_8), "test", Utils.qiniuUploadToken, new QiniuUploadCompletion(this), null);
    }

    /**
     * The listener is attached before load so that the load callbacks reach TopOnRewardListener.
     */
    public void topOnInit() {
        mRewardVideoAd = new ATRewardVideoAd(this, rewardTakuPlacementID);
        mRewardVideoAd.setAdListener(new TopOnRewardListener(this));
        mRewardVideoAd.load();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the "userData" value already in SharedPreferences again, without changing it.
     */
    public void addData() {
        uploadQini("userData");
    }

    /**
     * Stays null until initUploadManager runs in onCreate.
     */
    UploadManager uploadManager = null;

    /**
     * When the stored value is JSON, its funcName and offLineSpan become x: custom params, and
     * QiniuSaveCompletion reads them back from the response; for example
     * {"funcName":"handleZhuan"} gives x:funcName=handleZhuan. A non-JSON value uploads with no
     * params.
     */
    public void uploadQini(String key) {
        String value = getKey(key);
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(value);
            if (json.has("funcName")) {
                params.put("x:funcName", json.getString("funcName"));
            }
            if (json.has("offLineSpan")) {
                params.put("x:offLineSpan", json.getString("offLineSpan"));
            }
        } catch (JSONException ex) {
            // a plain value goes without params
        }
        // The progress handler ignores reports, and the cancellation signal never cancels.
        uploadManager.put(value.getBytes(StandardCharsets.UTF_8), key, Utils.qiniuUploadToken, new QiniuSaveCompletion(this),
                new UploadOptions(params, null, false, new QiniuUploadProgress(this), new QiniuCancellationSignal(this)));
    }

    /**
     * Scans the running processes for this pid, and returns null when the list is null or holds no
     * match.
     */
    private String getProcessName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    private void showAd() {
        if (horizontalCachedAdInfo != null) {
            horizontalCachedAdInfo.showRewardVideoAd(this);
        }
    }
}
