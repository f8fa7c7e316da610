// Stand-in for the Tap ad kit (ad service): a loaded reward video; show plays it through (show, complete,
// reward verify, close) unless it was disposed.
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class TapRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMessage);

        void onSkippedVideo();

        void onAdClick();
    }

    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private RewardAdInteractionListener listener;
    private boolean disposed = false;

    TapRewardVideoAd(long spaceId) {
        mediaExtraInfo.put("space_id", spaceId);
        mediaExtraInfo.put("bid_price", 0);
        mediaExtraInfo.put("bid_type", 0);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the activity and fires show, complete, reward verify and close at once; the Tap ad
     * kit plays the video in its own screen first.
     */
    public void showRewardVideoAd(Activity activity) {
        if (disposed || listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "reward", 0, "");
        listener.onAdClose();
    }

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
