package com.miui.zeus.mimo.sdk.api;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's init listener (an ad service, not rebuilt).
 */
public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
