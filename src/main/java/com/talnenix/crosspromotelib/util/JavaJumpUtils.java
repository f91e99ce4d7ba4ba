/*
 * Follows HTTP 3xx redirects by hand on a new thread, one connection per hop, and reports the URL
 * where a non-redirect answer came back. The listener is called from that worker thread, not from
 * the main thread.
 */
package com.talnenix.crosspromotelib.util;

import android.util.Log;

import com.talnenix.crosspromotelib.listener.JumpListenerImpl;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程手动跟随url的30X跳转, 到达非跳转的应答时回调 onJumpDone(JUMP_DONE, 最后的url)
 */
public class JavaJumpUtils {
    private static final String TAG = "JavaJumpUtils";
    public static final int JUMP_DONE = 1;
    public static final int JUMP_FAILED = 0;
    private static final int MAX_JUMPS = 10;

    public void startJavaJump(final String url, final JumpListenerImpl listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentUrl = url;
                try {
                    // i runs from 0 to MAX_JUMPS, so at most 11 requests are made and 10 redirects
                    // followed; a chain that is still redirecting after that ends as JUMP_FAILED
                    // with the last URL.
                    for (int i = 0; i <= MAX_JUMPS; i++) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        int code = connection.getResponseCode();
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        Log.e(TAG, "startJavaJump " + code + " " + currentUrl);
                        // A 3xx answer with no Location header, such as 304, also counts as done.
                        if (code / 100 != 3 || location == null) {
                            listener.onJumpDone(JUMP_DONE, currentUrl);
                            return;
                        }
                        currentUrl = new URL(new URL(currentUrl), location).toString();
                    }
                } catch (Throwable throwable) {
                    Log.e(TAG, "startJavaJump failed " + currentUrl + ": " + throwable);
                }
                listener.onJumpDone(JUMP_FAILED, currentUrl);
            }
        }).start();
    }
}
