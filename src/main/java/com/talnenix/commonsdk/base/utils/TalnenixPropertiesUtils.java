package com.talnenix.commonsdk.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file that the app ships in its assets (talnenix.properties, key=value lines).
 */
public class TalnenixPropertiesUtils {
    private static final String TAG = "TalnenixPropertiesUtils";
    private static final String PROPERTIES_FILE = "talnenix.properties";
    private static TalnenixPropertiesUtils sInstance;

    private final Properties mProperties = new Properties();

    public static synchronized TalnenixPropertiesUtils getInstance() {
        if (sInstance == null) {
            sInstance = new TalnenixPropertiesUtils();
        }
        return sInstance;
    }

    /**
     * Reads the settings again; when the file cannot be read, no key has a value.
     */
    public synchronized void initProperties(Context context) {
        mProperties.clear();
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            mProperties.load(in);
        } catch (Throwable t) {
            Log.e(TAG, "initProperties failed: " + t);
        }
    }

    /**
     * The value of the key, or null when the settings do not have it.
     */
    public synchronized String getBasicConfigValue(String key) {
        return mProperties.getProperty(key);
    }
}
