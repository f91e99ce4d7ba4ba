/*
 * Runs a task on the UI thread: at once if the caller is already there, otherwise by posting it.
 */
package com.talnenix.crosspromotelib.util;

import android.app.Activity;

public class ThreadUtils {

    /**
     * 在主线程执行
     */
    public static void runUIThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
