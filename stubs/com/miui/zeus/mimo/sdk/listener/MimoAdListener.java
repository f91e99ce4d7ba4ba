package com.miui.zeus.mimo.sdk.listener;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's ad listener (an ad service, not rebuilt).
 */
public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int size);

    void onStimulateSuccess();
}
