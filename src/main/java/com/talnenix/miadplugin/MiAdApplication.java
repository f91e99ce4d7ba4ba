/*
 * Starts the Mimo SDK from the host application's create step, using the app id read from
 * configuration; MiADAdapter checks MimoSdk.isSdkReady before loading interstitials.
 */
package com.talnenix.miadplugin;

import android.app.Application;
import android.util.Log;

import com.talnenix.commonsdk.base.utils.TalnenixPropertiesUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MiAdApplication {
    private final static String TAG = "MiAdApplication";

    public void onMyCreate(Application application) {
        String miAdAppId = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(ContansKey.MI_AD_APP_ID);
        // Success or failure is reported only to the log, and nothing here retries a failed init.
        MimoSdk.init(application, miAdAppId, "fake_app_key" ,"fake_app_token", new IMimoSdkListener() {

            @Override
            public void onSdkInitSuccess() {
                // SDK 注册成功
                Log.e(TAG, "onSdkInitSuccess");
            }

            @Override
            public void onSdkInitFailed() {
                // SDK 注册失败
                Log.e(TAG, "onSdkInitFailed");
            }
        });
    }
}
