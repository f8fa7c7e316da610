/*
 * Handles Tap rewarded-video loads started by loadAd and shows each ad as soon as it loads. The
 * loaded ad is stored on the activity through its static accessors, given an interaction listener
 * and then shown. A verified reward sends playAdSucess to the script, closing the ad disposes of
 * the stored ad, and a load error shows a toast with its code and message.
 */
package com.cocos.game;

import android.widget.Toast;

import com.cocos.lib.JsbBridgeWrapper;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.internal.utils.TapADLogger;

class TapRewardVideoListener implements TapAdNative.RewardVideoAdListener {
    final AppActivity appActivity;

    TapRewardVideoListener(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public void onError(final int code, final String message) {
        TapADLogger.d("get ad fail(" + code + "/" + message + ")");
        Toast.makeText(this.appActivity, "获取广告失败(" + code + "/" + message + ")", Toast.LENGTH_SHORT).show();
    }

    public void onRewardVideoAdLoad(final TapRewardVideoAd tapRewardVideoAd) {
        TapADLogger.d("get ad success" + tapRewardVideoAd);
        TapADLogger.d("landscape rewardAd bidPrice:" + tapRewardVideoAd.getMediaExtraInfo().get("bid_price") + ", bidType:" + tapRewardVideoAd.getMediaExtraInfo().get("bid_type"));
        // The ad is stored first, so the null check below fails only if the SDK delivered a null
        // ad.
        AppActivity.setHorizontalCachedAdInfo(this.appActivity, tapRewardVideoAd);
        if (AppActivity.getHorizontalCachedAdInfo(this.appActivity) != null) {
            AppActivity.getHorizontalCachedAdInfo(this.appActivity).setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
                public void onAdClick() {
                }

                public void onAdClose() {
                    // Disposes of the ad but leaves the reference on the activity, and the next
                    // successful load replaces it.
                    if (AppActivity.getHorizontalCachedAdInfo(appActivity) != null) {
                        AppActivity.getHorizontalCachedAdInfo(appActivity).dispose();
                    }
                }

                public void onAdShow() {
                }

                public void onRewardVerify(final boolean rewardVerify, final int rewardAmount, final String rewardName, final int errorCode, final String errorMessage) {
                    // An unverified reward gives no toast and no script event.
                    if (!rewardVerify) {
                        return;
                    }
                    Toast.makeText(appActivity, "获得奖励", Toast.LENGTH_SHORT).show();
                    JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdSucess");
                }

                public void onSkippedVideo() {
                }

                public void onVideoComplete() {
                }

                public void onVideoError() {
                }
            });
            AppActivity.getHorizontalCachedAdInfo(this.appActivity).showRewardVideoAd(this.appActivity);
        } else {
            Toast.makeText(this.appActivity, "请先获取广告", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only stores the ad; showing it already happened in onRewardVideoAdLoad.
     */
    public void onRewardVideoCached(final TapRewardVideoAd horizontalCachedAdInfo) {
        AppActivity.setHorizontalCachedAdInfo(this.appActivity, horizontalCachedAdInfo);
    }
}
