package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

/**
 * Stand-in for the Xiaomi Mimo ad SDK (an ad service, not rebuilt): init succeeds for a non-empty app id, and the
 * SDK is ready from then until an init fails.
 */
public class MimoSdk {
    private static boolean sSdkReady;

    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        sSdkReady = appId != null && appId.length() > 0;
        if (sSdkReady) {
            listener.onSdkInitSuccess();
        } else {
            listener.onSdkInitFailed();
        }
    }

    public static boolean isSdkReady() {
        return sSdkReady;
    }
}
