// Stand-in for the Tap ad kit (ad service): the banner's interaction callbacks.
package com.tapsdk.tapad;

public class TapBannerAd {
    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onDownloadClick();
    }
}
