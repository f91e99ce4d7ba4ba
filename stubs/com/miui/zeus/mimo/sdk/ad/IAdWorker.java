package com.miui.zeus.mimo.sdk.ad;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's banner and interstitial worker (an ad service, not rebuilt).
 */
public interface IAdWorker {
    void load(String unitId);

    void loadAndShow(String unitId);

    boolean isReady();

    void show();

    void recycle();
}
