// Stand-in for the Tap ad kit (ad service): loads a reward video for a space id without a network; a space id
// that is not positive gets an error.
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd);

        void onRewardVideoCached(TapRewardVideoAd tapRewardVideoAd);
    }

    private TapAdNative() {
    }

    public static TapAdNative create(Context context) {
        return new TapAdNative();
    }

    public void loadRewardVideoAd(long spaceId, RewardVideoAdListener listener) {
        if (spaceId <= 0) {
            listener.onError(400, "invalid space id " + spaceId);
            return;
        }
        listener.onRewardVideoAdLoad(new TapRewardVideoAd(spaceId));
    }
}
