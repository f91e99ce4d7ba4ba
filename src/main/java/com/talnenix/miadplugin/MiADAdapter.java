/*
 * Connects the common ad adapter contract to the Mimo SDK for banner, interstitial and rewarded
 * video ads. initAd reads the three unit ids from configuration, initBanner, initInterstitial and
 * initReward create SDK workers, and the load and show methods then drive those workers. Each
 * worker's callbacks are relayed to whichever listener was last set. The banner flags and the
 * first-interstitial flag are static, so every adapter instance shares them and they outlive any
 * one adapter; the public static setters let outside code reset them. initAd must run before
 * initReward and initBanner, which read the ids when they create their workers.
 */
package com.talnenix.miadplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talnenix.commonsdk.base.adapter.AbstractADAdapter;
import com.talnenix.commonsdk.base.listener.MyAdListener;
import com.talnenix.commonsdk.base.listener.MyRewardListener;
import com.talnenix.commonsdk.base.utils.TalnenixPropertiesUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MiADAdapter extends AbstractADAdapter {

    /**
     * 首次加载插屏时的延迟时长
     */
    private static final long LOAD_INTERTITIAL_DELAY = 5 * 1000;

    //banner 是否已经加载过
    public static boolean mHBannerHasLoad = false;
    //banner是否已经显示过
    public static boolean mHBannerHasShow = false;
    //banner是否已经隐藏过
    public static boolean mHBannerHasHide = false;

    //intertitial是否是第一次加载
    private static boolean mFirstLoadIntertitial = true;

    /**
     * The three listeners are read each time a callback fires, so they can be set before or after
     * the matching init call; while one is null its events are dropped.
     */
    private MyAdListener bannerListener;
    private MyAdListener interListener;
    private MyRewardListener mMyRewardListener;

    //广告id
    private String interstitialID = "";//插屏

    private String videoID = "";//视屏id

    private String bannerID = "";//banner  id

    private String TAG = "MiADAdapter";

    private Handler mHandler;

    /**
     * Null until initReward succeeds; isReady, showReward and onDestory check for that.
     */
    IRewardVideoAdWorker mLandscapeVideoAdWorker;

    /**
     * Holds the banner inside the activity's content view; showBanner and hideBanner toggle only
     * its visibility, not the SDK worker.
     */
    private RelativeLayout bannerContainer;

    public MiADAdapter() {
        // Its only job is to carry the delayed first interstitial load; onDestory clears whatever
        // is still queued on it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    //初始化小米广告
    @Override
    public void initAd(Activity activity, String adId) {
        /**
         * appid appkey已经在application中初始化，在此不需要再次初始化
         */

        //从配置文件中读取广告id
        bannerID = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(ContansKey.MI_AD_BANNER_UNITEID);
        // The interstitial id is read again at every load, while the banner and reward ids are
        // fixed into their workers when initBanner and initReward run.
        interstitialID = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(ContansKey.MI_AD_INTERSTITIAL_UNITEID);
        videoID = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(ContansKey.MI_AD_REWARD_UNITEID);
    }

    /**
     * Scales by screen density and adds 0.5 so the cast rounds to the nearest pixel, e.g. 50 dp at
     * density 2.75 gives 137.5 + 0.5 = 138.
     */
    private int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    //初始化banner
    @Override
    public void initBanner(final Activity activity, String adId, int postionId) {
        Log.e(TAG, "initBanner start:" + mHBannerHasLoad);

        // Because the flag is static, only the first initBanner in the process builds a banner
        // until setBannerHasLoad(false) is called.
        if (mHBannerHasLoad) {
            Log.e(TAG, "initBanner 已经load过 在此生命周期内不再load");
        } else {
            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
            bannerContainer = new RelativeLayout(activity);
            // The banner box is fixed at 320 x 50 dp; the params are FrameLayout ones to match the
            // content parent it is added to.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    dp2px(activity, 320),
                    dp2px(activity, 50));
            // postionId is meant to be a vertical Gravity value OR-ed with horizontal centring,
            // e.g. Gravity.BOTTOM (0x50) | CENTER_HORIZONTAL (0x01) = 0x51.
            lp.gravity = postionId | Gravity.CENTER_HORIZONTAL;
            // The 30 dp top margin is applied whatever position is passed.
            lp.topMargin=dp2px(activity,30);
            bannerContainer.setLayoutParams(lp);
            // The container is attached before the worker is created so the SDK renders into a
            // view already on screen.
            rootView.addView(bannerContainer);
            try {
                // SDK banner events are mapped onto bannerListener; a failure is reported with
                // code 0, and the SDK's error text goes only to the log.
                bannerWorker = AdWorkerFactory.getAdWorker(activity, bannerContainer, new MimoAdListener() {
                    @Override
                    public void onAdPresent() {
                        if (bannerListener != null) {
                            bannerListener.onShowSuccess("");
                        }
                    }

                    @Override
                    public void onStimulateSuccess() {
                    }

                    @Override
                    public void onAdClick() {
                        if (bannerListener != null) {
                            bannerListener.onClick("");
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        if (bannerListener != null) {
                            bannerListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailed(String err) {
                        Log.i(TAG, "miad banner onAdFailed" + err);
                        if (bannerListener != null) {
                            bannerListener.onAdFailedToLoad(0);
                        }
                    }

                    @Override
                    public void onAdLoaded(int count) {
                        Log.i(TAG, "miad banner onAdLoaded");
                        if (bannerListener != null) {
                            bannerListener.onAdLoaded();
                        }
                    }
                }, AdType.AD_BANNER);
                // Loads and displays in one step, which is why loadBanner has nothing to do and
                // showBanner only restores visibility.
                bannerWorker.loadAndShow(bannerID);
                // Set only after loadAndShow returns. If anything above throws, the flag stays
                // false and the container is taken out again, so a later call starts afresh.
                mHBannerHasLoad = true;
                Log.e(TAG, "initBanner end======");
            } catch (Exception e) {
                // 异常捕获
                e.printStackTrace();
                // Taking the container out again keeps a failed init from leaving an empty 320 x
                // 50 dp box on screen.
                rootView.removeView(bannerContainer);
            }
        }
    }

    /**
     * Both workers stay null until their init call succeeds.
     */
    private IAdWorker bannerWorker;
    private IAdWorker interstitialAdWorker;

    //设置BannerListener
    @Override
    public void setBannerListener(MyAdListener listener) {
        this.bannerListener = listener;
    }

    //初始化intertitial
    @Override
    public void initInterstitial(Activity activity, String adId) {
        try {
            // The interstitial is hosted by the window's decor view, so it covers the whole window
            // rather than just the content area.
            interstitialAdWorker = AdWorkerFactory.getAdWorker(activity, (ViewGroup) activity.getWindow().getDecorView(), new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    if (interListener != null) {
                        interListener.onShowSuccess("");
                    }
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdClick() {
                    if (interListener != null) {
                        interListener.onClick("");
                    }
                }

                @Override
                public void onAdDismissed() {
                    Log.e(TAG, "INTER  onAdDismissed " );
                    if (interListener != null) {
                        interListener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailed(String err) {
                    Log.e(TAG, "INTER  onAdFailed: " + err);
                    if (interListener != null) {
                        // As with the banner, the SDK's error text is logged and the listener
                        // always gets code 0.
                        interListener.onAdFailedToLoad(0);
                    }
                }

                @Override
                public void onAdLoaded(int count) {
                    Log.e(TAG, "INTER  onAdLoaded");
                    if (interListener != null) {
                        interListener.onAdLoaded();
                    }
                }
            }, AdType.AD_INTERSTITIAL);
        } catch (Exception e) {
            // 异常捕获
            e.printStackTrace();
        }
    }

    //设置插屏aListener
    @Override
    public void setInterstitialListener(final MyAdListener listener) {
        this.interListener = listener;
    }

    //初始化reward
    @Override
    public void initReward(Activity activity, String adId) {
        try {
            Log.e(TAG, "initReward:" + videoID);
            // The reward worker takes its unit id now, so videoID must already hold the value from
            // initAd.
            mLandscapeVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(activity, videoID, AdType.AD_REWARDED_VIDEO);
            mLandscapeVideoAdWorker.setListener(new RewardVideoListener());
        } catch (Exception e) {
            Log.e(TAG, "Video Ad Worker e : ", e);
        }
    }

    //设置激励视频listener
    @Override
    public void setRewardListener(final MyRewardListener listener) {
        this.mMyRewardListener = listener;
    }

    /**
     * Left empty because initBanner already loads the banner.
     */
    @Override
    public void loadBanner(Activity activity, int screenSize, String adId, String postionId) {

    }


    //load插屏
    @Override
    public void loadInterstitial(String postionId) {
        /***
         * 首次load先延迟
         */
        try {
            Log.e(TAG, "loadInterstitial start:" + mFirstLoadIntertitial + " interstitialID:" + interstitialID);
            // The flag only turns false once a load reaches the SDK, so every call made before
            // that posts its own 5000 ms delayed load.
            if (mFirstLoadIntertitial) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "loadInterstitial 5秒到 开始load");
                        loadIntertitial();
                    }
                }, LOAD_INTERTITIAL_DELAY);
            } else {
                Log.e(TAG, "loadInterstitial load 不是首次,直接load");
                loadIntertitial();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //load 插屏
    private void loadIntertitial() {
        // Returning here leaves the first-load flag set, so the next loadInterstitial waits the
        // full delay again.
        if (!MimoSdk.isSdkReady()) {
            Log.e(TAG, "loadInterstitial  failed");
            return;
        }
        try {
            // Skips the load when the worker already holds a ready ad, and does nothing when
            // initInterstitial never created a worker.
            if (interstitialAdWorker != null && !interstitialAdWorker.isReady()) {
                interstitialAdWorker.load(interstitialID);
                mFirstLoadIntertitial = false;
                Log.e(TAG, "loadInterstitial load end");
            }
        } catch (Exception e) {
            // 异常捕获
            e.printStackTrace();
        }
    }

    //load reward
    @Override
    public void loadReward(Activity activity, int screenSize, String adId, String postionId) {
        try {
            Log.e(TAG, "loadReward:" + videoID);
            // The outcome arrives later through RewardVideoListener.onAdLoaded or onAdFailed.
            mLandscapeVideoAdWorker.load();
        } catch (Exception e) {
            //异常捕获
            e.printStackTrace();
        }
    }

    //显示banner
    @Override
    public void showBanner() {
        try {
            Log.e(TAG, "showBanner start");
            // One-shot per flag: after hideBanner, calling this again does nothing until
            // setBannerHasShow(false). bannerContainer is set whenever bannerWorker is, because both are
            // assigned in initBanner.
            if (!mHBannerHasShow && bannerWorker != null) {
                bannerContainer.setVisibility(View.VISIBLE);
                mHBannerHasShow = true;
                Log.e(TAG, "showBanner end");
            }
        } catch (Exception e) {
            // 异常捕获
            e.printStackTrace();
        }
    }

    //显示插屏
    @Override
    public void showInterstitial(Activity activity, int screenSize, String postionId) {
        try {
            Log.e(TAG, "showInterstitial ");
            // Nothing is shown while no ad is ready, so callers should wait for onAdLoaded after
            // loadInterstitial.
            if (interstitialAdWorker != null && interstitialAdWorker.isReady()) {
                interstitialAdWorker.show();
            }
        } catch (Exception e) {
            // 异常捕获
            e.printStackTrace();
        }
    }

    //显示reward
    @Override
    public void showReward(Activity activity, String postionId) {
        try {
            Log.e(TAG, "showReward start:" + videoID);
            // Unlike the interstitial there is no readiness check here; callers are expected to
            // ask isReady first.
            if (mLandscapeVideoAdWorker != null) {
                mLandscapeVideoAdWorker.show();
                Log.e(TAG, "showReward end" + videoID);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //是否有reward 广告
    @Override
    public boolean isReady(String adid) {
        // The adid argument is ignored; the answer always concerns the reward worker and is false
        // when that worker is missing or throws.
        Log.e(TAG, "isReady start");
        try {
            if (mLandscapeVideoAdWorker != null) {
                boolean isready = mLandscapeVideoAdWorker.isReady();
                Log.e(TAG, "isReady end:" + isready);
                return isready;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Both destroy methods do nothing; the workers are released only in onDestory.
     */
    @Override
    public void destroyBanner() {
    }

    @Override
    public void destroyInterstitial() {
    }

    //隐藏banrner
    @Override
    public void hideBanner(Activity activity) {
        Log.e(TAG, "hideBanner start");
        // Like showBanner this works once per flag, so hiding again after a re-show needs
        // setBannerHasHide(false) first.
        if (!mHBannerHasHide && bannerWorker != null) {
            bannerContainer.setVisibility(View.GONE);
            mHBannerHasHide = true;
            Log.e(TAG, "hideBanner end");
        }
    }

    //view销毁
    @Override
    public void onDestory() {
        // A first interstitial load still waiting for its delay is dropped with the adapter.
        mHandler.removeCallbacksAndMessages(null);
        try {
            // All three recycles share one try, so an exception from an earlier one skips the
            // rest.
            if (bannerWorker != null) {
                bannerWorker.recycle();
            }
            if (interstitialAdWorker != null) {
                interstitialAdWorker.recycle();
            }
            if (mLandscapeVideoAdWorker != null) {
                mLandscapeVideoAdWorker.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * For example, calling setBannerHasLoad(false) lets a later initBanner build a new banner, and
     * the show and hide setters re-enable those one-shot calls.
     */
    public static void setBannerHasLoad(boolean bannerHasLoad) {
        mHBannerHasLoad = bannerHasLoad;
        Log.e("MiADAdapter", "setBannerHasLoad:" + bannerHasLoad);
    }

    public static void setBannerHasShow(boolean bannerHasShow) {
        mHBannerHasShow = bannerHasShow;
        Log.e("MiADAdapter", "setBannerHasShow:" + bannerHasShow);
    }

    public static void setBannerHasHide(boolean bannerHasHide) {
        mHBannerHasHide = bannerHasHide;
        Log.e("MiADAdapter", "setBannerHasHide:" + bannerHasHide);
    }

    /**
     * video 监听
     */
    private class RewardVideoListener implements MimoRewardVideoListener {

        @Override
        public void onVideoStart() {
            // Start and present are only logged, not passed to the reward listener.
            Log.i(TAG, "onVideoStart 游戏规定不用通知出去");

        }

        @Override
        public void onVideoPause() {
            Log.i(TAG, "onVideoPause");


        }

        @Override
        public void onVideoComplete() {
            // Completion is reported, but the reward itself is granted on dismissal.
            Log.i(TAG, "onVideoComplete");
            if (mMyRewardListener != null) {
                mMyRewardListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onAdPresent() {
            Log.i(TAG, "onAdPresent 游戏规定不用通知出去");
        }

        @Override
        public void onStimulateSuccess() {
            Log.i(TAG, "onStimulateSuccess 下载广告并打开才会回调 激励成功");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "onAdClick");
            if (mMyRewardListener != null) {
                mMyRewardListener.onRewardedVideoClickAd();
            }
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "onAdDismissed");
            if (mMyRewardListener != null) {
                // The reward is granted on every dismissal, whether or not onVideoComplete fired;
                // the listener sees the close first and then onRewarded("1", "").
                mMyRewardListener.onRewardedVideoAdClosed();
                //游戏规定这个时候才奖励
                Log.i(TAG, "游戏规定整个时候才奖励");
                mMyRewardListener.onRewarded("1", "");
            }
        }

        @Override
        public void onAdFailed(String msg) {
            Log.e(TAG, "onAdFailed : " + msg);
            if (mMyRewardListener != null) {
                // Unlike banner and interstitial failures, the SDK message is passed through to
                // the listener.
                mMyRewardListener.onRewardedVideoAdFailedToLoad(msg);
            }
        }

        @Override
        public void onAdLoaded(int size) {
            Log.i(TAG, "onAdLoaded : " + size);
            if (mMyRewardListener != null) {
                // The count from the SDK is only logged.
                mMyRewardListener.onRewardedReadyAd();
            }
        }

    }

    /**
     * The native ad methods and closeInterstitial are empty.
     */
    @Override
    public void initNative(Activity activity, String adId, int left, int top, float width, float height) {

    }

    @Override
    public void loadNative(String adid) {

    }

    @Override
    public void showNative() {

    }

    @Override
    public void destroyNative() {

    }

    @Override
    public void setNativeListener(MyAdListener listener) {

    }

    @Override
    public void closeInterstitial() {

    }

}
