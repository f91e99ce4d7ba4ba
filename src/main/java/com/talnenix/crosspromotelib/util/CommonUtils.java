/*
 * Checks whether a package is installed, and hands a downloaded apk to the system installer
 * through a FileProvider content URI.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 判断app是否已安装
     */
    public static boolean checkAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调起安装器安装apk, 通过authority为 包名.providerName 的FileProvider
     */
    public static void installApp(Context context, String path, String providerName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the installer open the content URI, and NEW_TASK allows starting
            // it from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Package com.example.app with providerName fileprovider gives the authority
            // com.example.app.fileprovider; if no provider in the manifest matches it,
            // getUriForFile throws and the catch only logs.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + "." + providerName, new File(path)),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable throwable) {
            Log.e(TAG, "installApp failed: " + throwable);
        }
    }
}
