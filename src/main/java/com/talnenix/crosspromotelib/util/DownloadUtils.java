/*
 * Downloads a URL on a new thread into the app's download folder, naming the file after the last
 * segment of the URL path. It then posts the saved path to the listener on the main looper. On any
 * error it only logs, and the listener is not called.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talnenix.crosspromotelib.listener.DownloadListenerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 在子线程下载文件到 FileUtils.getDownloadPath, 完成后在主线程回调 onFinish
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    /**
     * Read only on the worker thread, to find the download folder.
     */
    private Context mContext;

    public DownloadUtils(Context context) {
        mContext = context;
    }

    public void downloadFile(final String url, final DownloadListenerImpl listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(FileUtils.getDownloadPath(mContext));
                    dir.mkdirs();
                    final File file = new File(dir, new File(new URL(url).getPath()).getName());
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    Log.e(TAG, "downloadFile done:" + file);
                    // This post comes after both streams are closed, so the file is complete by
                    // the time onFinish reads the path.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(file.getAbsolutePath());
                        }
                    });
                } catch (Throwable throwable) {
                    Log.e(TAG, "downloadFile failed " + url + ": " + throwable);
                }
            }
        }).start();
    }
}
