package com.talnenix.crosspromotelib.listener;

/**
 * Told, on the main thread, where DownloadUtils saved a finished download.
 */
public class DownloadListenerImpl {

    public void onFinish(String localPath) {
    }
}
