package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Replacement for Umeng's online parameters service (a server-backed service, not served). updateOnlineConfig
 * fetches a JSON object of parameters, off the main thread, from the URL that the system property
 * "onlineconfig.url" gives (a file: URL, or an http: URL on this machine). On the main thread it then keeps the
 * parameters, which getConfigParamsJson returns from then on, and when they differ from the ones kept before,
 * hands them to the listener set at that time.
 */
public class OnlineConfigAgent {
    public static final String URL_PROPERTY = "onlineconfig.url";
    private static final String TAG = "OnlineConfigAgent";
    private static OnlineConfigAgent sInstance;

    private JSONObject mConfigParams;
    private UmengOnlineConfigureListener mListener;

    public static synchronized OnlineConfigAgent getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineConfigAgent();
        }
        return sInstance;
    }

    public void updateOnlineConfig(Context context) {
        final String url = System.getProperty(URL_PROPERTY);
        Log.e(TAG, "updateOnlineConfig url:" + url);
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    final JSONObject fetched = new JSONObject(out.toString("UTF-8"));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            keep(fetched);
                        }
                    });
                } catch (Throwable t) {
                    Log.e(TAG, "updateOnlineConfig failed: " + t);
                }
            }
        }).start();
    }

    private void keep(JSONObject fetched) {
        boolean changed = mConfigParams == null || !mConfigParams.toString().equals(fetched.toString());
        mConfigParams = fetched;
        if (changed && mListener != null) {
            mListener.onDataReceived(fetched);
        }
    }

    public JSONObject getConfigParamsJson(Context context) {
        return mConfigParams;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }
}
