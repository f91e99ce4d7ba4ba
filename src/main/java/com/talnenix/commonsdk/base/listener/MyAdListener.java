package com.talnenix.commonsdk.base.listener;

/**
 * Banner and interstitial events that an ad adapter reports to the game.
 */
public interface MyAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onShowSuccess(String message);

    void onClick(String message);

    void onAdClosed();
}
