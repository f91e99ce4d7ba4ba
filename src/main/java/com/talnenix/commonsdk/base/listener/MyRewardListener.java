package com.talnenix.commonsdk.base.listener;

/**
 * Rewarded video events that an ad adapter reports to the game.
 */
public interface MyRewardListener {
    void onRewardedReadyAd();

    void onRewardedVideoAdFailedToLoad(String message);

    void onRewardedVideoClickAd();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdClosed();

    void onRewarded(String amount, String type);
}
