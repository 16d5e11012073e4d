// Stand-in for the MoPub ad SDK's rewarded video ads, which no registry serves: no network, no
// video; every load fills and every shown video rewards the player at once.
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    public static void showRewardedVideo(String adUnitId) {
        if (listener != null) {
            listener.onRewardedVideoCompleted(adUnitId);
        }
    }
}
