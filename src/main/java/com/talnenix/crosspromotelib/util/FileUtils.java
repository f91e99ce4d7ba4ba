/*
 * Locates the apk download folder under the app's private files directory and empties folders
 * recursively.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 安装包下载目录
     */
    public static String getDownloadPath(Context context) {
        return new File(context.getFilesDir(), "download").getAbsolutePath();
    }

    /**
     * 删除目录下的所有文件
     */
    public static void deleteAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first because File.delete fails on a folder that is not
            // empty; the starting folder itself is kept.
            if (file.isDirectory()) {
                deleteAllFile(file.getAbsolutePath());
            }
            Log.e(TAG, "deleteAllFile " + file + ":" + file.delete());
        }
    }
}
