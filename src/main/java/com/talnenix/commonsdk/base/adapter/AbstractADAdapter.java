/*
 * Declares what an ad plug-in must provide for four ad kinds: banner, interstitial, rewarded video
 * and native. Each kind has its own init, load, show and teardown calls and its own listener
 * setter, and one onDestory covers the whole adapter. The class holds no state; a subclass such as
 * MiADAdapter keeps it. MiADAdapterTest sets the listeners first, then calls initAd before the
 * per-kind init and load.
 */
package com.talnenix.commonsdk.base.adapter;

import android.app.Activity;

import com.talnenix.commonsdk.base.listener.MyAdListener;
import com.talnenix.commonsdk.base.listener.MyRewardListener;

/**
 * What the common SDK calls on an ad plug-in: banner, interstitial, rewarded video and native ads.
 */
public abstract class AbstractADAdapter {

    public abstract void initAd(Activity activity, String adId);

    /**
     * In MiADAdapterTest the int is a Gravity constant, such as Gravity.BOTTOM, that places the
     * banner.
     */
    public abstract void initBanner(Activity activity, String adId, int postionId);

    public abstract void loadBanner(Activity activity, int screenSize, String adId, String postionId);

    public abstract void showBanner();

    public abstract void hideBanner(Activity activity);

    public abstract void destroyBanner();

    public abstract void setBannerListener(MyAdListener listener);

    public abstract void initInterstitial(Activity activity, String adId);

    public abstract void loadInterstitial(String postionId);

    public abstract void showInterstitial(Activity activity, int screenSize, String postionId);

    public abstract void closeInterstitial();

    public abstract void destroyInterstitial();

    public abstract void setInterstitialListener(MyAdListener listener);

    public abstract void initReward(Activity activity, String adId);

    public abstract void loadReward(Activity activity, int screenSize, String adId, String postionId);

    /**
     * MiADAdapterTest asks this after loadReward and before showReward.
     */
    public abstract boolean isReady(String adid);

    public abstract void showReward(Activity activity, String postionId);

    public abstract void setRewardListener(MyRewardListener listener);

    public abstract void initNative(Activity activity, String adId, int left, int top, float width, float height);

    public abstract void loadNative(String adid);

    public abstract void showNative();

    public abstract void destroyNative();

    public abstract void setNativeListener(MyAdListener listener);

    public abstract void onDestory();
}
