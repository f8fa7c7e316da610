/*
 * Handles TopOn rewarded-video events for the activity's ATRewardVideoAd. On a reward it either
 * tells the script at once, when Utils.enableADBack is 1, or first asks the game server to confirm
 * the view for the signed-in TapTap account. In the second case it notifies the script only when
 * the server answers exactly valid. Failures show a toast and, now and then, upload the error text
 * to Qiniu, and the start of each playback preloads the next ad.
 */
package com.cocos.game;

import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.http.HttpRequest;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.wxsjdzscs.Utils;
import com.taptap.sdk.login.TapTapLogin;

class TopOnRewardListener implements ATRewardVideoListener {
    final AppActivity appActivity;

    TopOnRewardListener(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public void onReward(final ATAdInfo info) {
        Log.i("", "topon onReward," + info.toString());
        Toast.makeText(this.appActivity, "获得奖励", Toast.LENGTH_SHORT).show();
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            if (Utils.enableADBack == 1) {
                JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdTopOnSucess");
            } else {
                // With no signed-in TapTap account, the reward ends after the toast and sends no
                // script event.
                if (TapTapLogin.getCurrentTapAccount() == null) {
                    return;
                }
                // The current time in milliseconds is used both as the ad id and in the token
                // hash.
                final String adXid = "" + DateUtil.current();
                final String openId = TapTapLogin.getCurrentTapAccount().getOpenId().toString();
                // The query uses the open id with "+", "/" and "=" percent-encoded, but the token
                // is the MD5 hex of adXid, the raw open id and a fixed salt. For example, open id
                // "a+b=" appears as "a%2Bb%3D" in the URL while "a+b=" goes into the hash.
                final String url = "http://" + Utils.gameServer + "/api/zscs/adBackV4_1009445?open_id=" + CharSequenceUtil.replace(CharSequenceUtil.replace(CharSequenceUtil.replace(openId, "+", "%2B"), "/", "%2F"), "=", "%3D") + "&app_id=" + Utils.gameVersion + "&tap_id=" + Utils.tapAppId + "&ad_xid=" + adXid + "&ad_token=" + DigestUtil.md5Hex(adXid + openId + "YOUR_AD_TOKEN_SALT");
                Log.i("onReward", "onReward,url=" + url);
                // The check goes to the game server off the main thread; a valid answer is sent to
                // the script from the main thread.
                new Thread(() -> {
                    try {
                        final String response = HttpRequest.get(url).timeout(5000).charset("utf-8").execute().body();
                        Log.i("", "topon update服务器次数=" + response);
                        // An exact string comparison, so extra fields or whitespace count as not
                        // valid.
                        if (!response.equals("{\"isValid\":true}")) {
                            return;
                        }
                        appActivity.runOnUiThread(() -> JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdTopOnSucess"));
                    } catch (Exception ex) {
                        Log.e("", "onReward error", ex);
                    }
                }).start();
            }
        } catch (Exception ex) {
            Log.e("", "onReward error", ex);
        }
    }

    public void onRewardedVideoAdClosed(final ATAdInfo atAdInfo) {
    }

    public void onRewardedVideoAdFailed(final AdError adError) {
        Toast.makeText(this.appActivity, "广告奖励失败:没有合适的广告返回，偶尔出现属于正常情况。如果出现情况较多或者必现的话，请先检查一下广告尺寸是否填写正确，是否有使用云手机或模拟器测试广告", Toast.LENGTH_LONG).show();
        // randomInt(1, 100) yields 1 to 99, so with errorTime 2 only a draw of 1 passes, about one
        // failure in 99. The upload name error/1 to error/999 is random and can repeat.
        if (RandomUtil.randomInt(1, 100) < this.appActivity.errorTime) {
            AppActivity.saveUserDataFromWeb("error/" + RandomUtil.randomInt(1, 1000), adError.getFullErrorInfo());
        }
        Log.e(this.appActivity.TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
    }

    public void onRewardedVideoAdLoaded() {
    }

    public void onRewardedVideoAdPlayClicked(final ATAdInfo atAdInfo) {
    }

    public void onRewardedVideoAdPlayEnd(final ATAdInfo atAdInfo) {
    }

    public void onRewardedVideoAdPlayFailed(final AdError adError, final ATAdInfo atAdInfo) {
        Toast.makeText(this.appActivity, "广告奖励失败:没有合适的广告返回，可能是当前时段广告商投放的广告已经看完，请15分钟后再试,偶尔出现属于正常情况。如果出现情况较多或者必现的话，请先检查一下广告尺寸是否填写正确，是否有使用模拟器测试广告", Toast.LENGTH_LONG).show();
        // Samples and uploads the error the same way as onRewardedVideoAdFailed.
        if (RandomUtil.randomInt(1, 100) < this.appActivity.errorTime) {
            AppActivity.saveUserDataFromWeb("error/" + RandomUtil.randomInt(1, 1000), adError.getFullErrorInfo());
        }
        Log.e(this.appActivity.TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
    }

    public void onRewardedVideoAdPlayStart(final ATAdInfo atAdInfo) {
        // Starts loading the next ad as soon as playback begins, so that playAdnTopOn's isAdReady
        // check can pass next time.
        this.appActivity.mRewardVideoAd.load();
    }
}
