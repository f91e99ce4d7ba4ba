/*
 * Shows a long toast; the caller must be on a thread with a Looper, normally the main thread.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
