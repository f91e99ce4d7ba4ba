/*
 * Reads and writes int values in one private preferences file.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

import com.talnenix.crosspromotelib.CrossConstans;

/**
 * SharedPreferences CrossConstans.SP_FILE_NAME 读写
 */
public class SpUtils {

    public static int getIntValueFromSP(Context context, String key, int defValue) {
        return context.getSharedPreferences(CrossConstans.SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setParam(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getIntValueFromSP already sees the new value.
        context.getSharedPreferences(CrossConstans.SP_FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
