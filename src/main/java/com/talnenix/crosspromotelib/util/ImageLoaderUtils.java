/*
 * Wraps Universal Image Loader's global ImageLoader. It initializes the loader with the default
 * configuration if it is not yet set up, then forwards each load with its listener.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 通过 Universal Image Loader 加载图片
 */
public class ImageLoaderUtils {
    private static ImageLoaderUtils sInstance;

    public static synchronized ImageLoaderUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoaderUtils();
        }
        if (!ImageLoader.getInstance().isInited()) {
            // The application context keeps the global loader from holding on to an Activity; once
            // isInited is true, later calls skip this step.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return sInstance;
    }

    public void loadImage(String url, ImageloaderListenerImpl listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }

    /**
     * 加载完成时回调 onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
     */
    public static class ImageloaderListenerImpl extends SimpleImageLoadingListener {
    }
}
