/*
 * Both kinds of worker decide readiness synchronously through the shared loaded helper, so the
 * listener hears onAdLoaded or onAdFailed before load returns, and a rewarded worker needs
 * setListener before load. Show does nothing unless the last load succeeded. A banner or
 * interstitial show first calls recycle, which removes any earlier view and clears readiness, and
 * a rewarded show clears readiness too, so each successful load allows one show.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's worker factory (an ad service, not rebuilt). Its workers fetch nothing: a
 * load with a non-empty unit id reports onAdLoaded, an empty one onAdFailed. Showing puts a plain placeholder view
 * into the given container and reports onAdPresent; a click on it reports onAdClick, and for an interstitial then
 * closes it with onAdDismissed; recycle takes it away and drops a loaded ad. A rewarded video's show runs through
 * present, start, complete and dismissed.
 */
public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        return new PlaceholderAdWorker(context, container, listener, adType);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String unitId, AdType adType) {
        return new PlaceholderRewardVideoAdWorker(unitId);
    }

    private static boolean loaded(String unitId, MimoAdListener listener) {
        if (unitId == null || unitId.length() == 0) {
            listener.onAdFailed("empty unit id");
            return false;
        }
        listener.onAdLoaded(1);
        return true;
    }

    private static class PlaceholderAdWorker implements IAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private final AdType mAdType;
        private boolean mReady;
        private View mAdView;

        PlaceholderAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
            mContext = context;
            mContainer = container;
            mListener = listener;
            mAdType = adType;
        }

        @Override
        public void load(String unitId) {
            mReady = loaded(unitId, mListener);
        }

        @Override
        public void loadAndShow(String unitId) {
            load(unitId);
            show();
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void show() {
            if (!mReady) {
                return;
            }
            recycle();
            TextView adView = new TextView(mContext);
            adView.setText(mAdType == AdType.AD_BANNER ? "AD banner" : "AD interstitial");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(mAdType == AdType.AD_BANNER ? Color.rgb(46, 125, 50) : Color.rgb(106, 27, 154));
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onAdClick();
                    if (mAdType == AdType.AD_INTERSTITIAL) {
                        recycle();
                        mListener.onAdDismissed();
                    }
                }
            });
            mAdView = adView;
            mContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mListener.onAdPresent();
        }

        @Override
        public void recycle() {
            mReady = false;
            if (mAdView != null) {
                mContainer.removeView(mAdView);
                mAdView = null;
            }
        }
    }

    private static class PlaceholderRewardVideoAdWorker implements IRewardVideoAdWorker {
        private final String mUnitId;
        private MimoRewardVideoListener mListener;
        private boolean mReady;

        PlaceholderRewardVideoAdWorker(String unitId) {
            mUnitId = unitId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load() {
            mReady = loaded(mUnitId, mListener);
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public void show() {
            if (!mReady) {
                return;
            }
            mReady = false;
            mListener.onAdPresent();
            mListener.onVideoStart();
            mListener.onVideoComplete();
            mListener.onAdDismissed();
        }

        @Override
        public void recycle() {
            mReady = false;
        }
    }
}
