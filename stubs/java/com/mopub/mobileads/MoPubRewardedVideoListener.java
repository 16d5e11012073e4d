// Stand-in for the MoPub ad SDK's rewarded video listener, which no registry serves: the two calls
// the stand-in makes, without the SDK's reward argument.
package com.mopub.mobileads;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoCompleted(String adUnitId);
}
