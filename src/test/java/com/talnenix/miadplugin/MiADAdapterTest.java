/*
 * Tests MiADAdapter through the AbstractADAdapter calls, using recording listeners that add one
 * string per event to mEvents, so each test checks the exact order of events. Banner state lives
 * in static flags that tests clear first. The SDK is started through MiAdApplication after
 * TalnenixPropertiesUtils has loaded settings from either the Activity's assets or an empty set.
 * Delayed work is driven by advancing Robolectric's main-looper clock instead of waiting.
 */
package com.talnenix.miadplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.talnenix.commonsdk.base.listener.MyAdListener;
import com.talnenix.commonsdk.base.listener.MyRewardListener;
import com.talnenix.commonsdk.base.utils.TalnenixPropertiesUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives MiAdApplication and MiADAdapter as the common SDK does. The first interstitial load is deferred once per
 * process, so the interstitial test runs before the others that load one (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiADAdapterTest {
    /**
     * One entry per listener call, in the order of the calls, such as banner loaded.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;
    private MiADAdapter mAdapter;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loads the Activity's settings before the adapter exists.
        TalnenixPropertiesUtils.getInstance().initProperties(mActivity);
        mAdapter = new MiADAdapter();
        // The listeners are set before any init, so events from the very first call are recorded.
        mAdapter.setBannerListener(recorder("banner"));
        mAdapter.setInterstitialListener(recorder("inter"));
        mAdapter.setRewardListener(new MyRewardListener() {
            public void onRewardedReadyAd() { mEvents.add("reward ready"); }
            public void onRewardedVideoAdFailedToLoad(String message) { mEvents.add("reward failed"); }
            public void onRewardedVideoClickAd() { mEvents.add("reward click"); }
            public void onRewardedVideoCompleted() { mEvents.add("reward completed"); }
            public void onRewardedVideoAdClosed() { mEvents.add("reward closed"); }
            public void onRewarded(String amount, String type) { mEvents.add("reward " + amount + type); }
        });
    }

    private MyAdListener recorder(String name) {
        return new MyAdListener() {
            public void onAdLoaded() { mEvents.add(name + " loaded"); }
            public void onAdFailedToLoad(int errorCode) { mEvents.add(name + " failed " + errorCode); }
            public void onShowSuccess(String message) { mEvents.add(name + " shown"); }
            public void onClick(String message) { mEvents.add(name + " click"); }
            public void onAdClosed() { mEvents.add(name + " closed"); }
        };
    }

    /** Starts the SDK as the common SDK's Application does, with the settings that the context's assets hold. */
    private void startSdk(Context settings) {
        // Settings come first because onMyCreate reads the app id from them; empty settings leave
        // the SDK not ready.
        TalnenixPropertiesUtils.getInstance().initProperties(settings);
        new MiAdApplication().onMyCreate(mActivity.getApplication());
    }

    private Context noSettings() {
        // The same Activity, but with empty assets, so no setting can be read.
        return new ContextWrapper(mActivity) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
    }

    private ViewGroup lastChild(ViewGroup parent) {
        // The most recently added child, which is where a new banner lands.
        return (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
    }

    private static void passTime(long millis) {
        // Advances the looper clock and runs the tasks due by then, so a 5 s delay costs no real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerShowsAtTheGravityAndShowAndHideActOnceUntilReArmed() {
        // Static flags outlive any one adapter instance, so all three are cleared first.
        MiADAdapter.setBannerHasLoad(false);
        MiADAdapter.setBannerHasShow(false);
        MiADAdapter.setBannerHasHide(false);
        // Before initAd, the banner load fails with code 0.
        mAdapter.initBanner(mActivity, "", Gravity.BOTTOM);
        assertEquals(List.of("banner failed 0"), mEvents);

        // Cleared again before the second try.
        MiADAdapter.setBannerHasLoad(false);
        mAdapter.initAd(mActivity, "");
        mAdapter.initBanner(mActivity, "", Gravity.BOTTOM);
        // After initAd, the load and the show are reported at once, with no looper step.
        assertEquals(List.of("banner failed 0", "banner loaded", "banner shown"), mEvents);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        ViewGroup banner = lastChild(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        float density = mActivity.getResources().getDisplayMetrics().density;
        // The banner is 320x50 dp, converted as DPUtils.dip2px does, and centred horizontally at
        // the given gravity.
        assertEquals((int) (320 * density + 0.5f), params.width);
        assertEquals((int) (50 * density + 0.5f), params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(1, banner.getChildCount());
        // With the load flag set, a second initBanner adds no new view.
        mAdapter.initBanner(mActivity, "", Gravity.BOTTOM);
        assertEquals(banner, lastChild(content));

        // showBanner and hideBanner each act once, then do nothing until their flag is cleared.
        // The sequence is: show does nothing, hide makes it GONE, show does nothing, clear, show
        // makes it VISIBLE, hide does nothing, clear, hide makes it GONE.
        mAdapter.showBanner();
        mAdapter.hideBanner(mActivity);
        assertEquals(View.GONE, banner.getVisibility());
        mAdapter.showBanner();
        assertEquals(View.GONE, banner.getVisibility());
        MiADAdapter.setBannerHasShow(false);
        mAdapter.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        mAdapter.hideBanner(mActivity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        MiADAdapter.setBannerHasHide(false);
        mAdapter.hideBanner(mActivity);
        assertEquals(View.GONE, banner.getVisibility());

        // The banner's child reports clicks even while the banner is GONE.
        banner.getChildAt(0).performClick();
        assertEquals("banner click", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void interstitialLoadIsDroppedBeforeTheSdkStartsDeferredAtFirstAndThenImmediate() {
        mAdapter.initAd(mActivity, "");
        mAdapter.initInterstitial(mActivity, "");
        // With no settings the SDK is not ready and the load is dropped, so nothing happens even
        // after 5 s.
        startSdk(noSettings());
        mAdapter.loadInterstitial("");
        passTime(5000);
        assertEquals(List.of(), mEvents);

        startSdk(mActivity);
        // The first load after the SDK starts is deferred by 5000 ms: nothing has happened at
        // 4999, and it is loaded at 5000.
        mAdapter.loadInterstitial("");
        passTime(4999);
        assertEquals(List.of(), mEvents);
        passTime(1);
        assertEquals(List.of("inter loaded"), mEvents);

        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // The interstitial is added to the decor view at index children; a click reports shown,
        // click and closed, then removes it again.
        mAdapter.showInterstitial(mActivity, 0, "");
        decor.getChildAt(children).performClick();
        assertEquals(List.of("inter loaded", "inter shown", "inter click", "inter closed"), mEvents);
        assertEquals(children, decor.getChildCount());

        // Later loads report loaded at once, with no looper step.
        mAdapter.loadInterstitial("");
        assertEquals("inter loaded", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void onDestoryRecyclesTheBannerAndInterstitialWorkers() {
        MiADAdapter.setBannerHasLoad(false);
        startSdk(mActivity);
        mAdapter.initAd(mActivity, "");
        mAdapter.initBanner(mActivity, "", Gravity.TOP);
        mAdapter.initInterstitial(mActivity, "");
        mAdapter.loadInterstitial("");
        // Lets a deferred interstitial load finish.
        passTime(5000);
        ViewGroup banner = lastChild((ViewGroup) mActivity.findViewById(android.R.id.content));
        assertEquals(1, banner.getChildCount());

        // Afterwards the banner container is emptied and showInterstitial reports nothing.
        mAdapter.onDestory();
        mEvents.clear();
        mAdapter.showInterstitial(mActivity, 0, "");
        assertEquals(0, banner.getChildCount());
        assertEquals(List.of(), mEvents);
    }

    @Test
    public void rewardedVideoRewardsAfterItCloses() {
        mAdapter.initAd(mActivity, "");
        mAdapter.initReward(mActivity, "");
        // The reward load completes synchronously, so the ad is ready at once.
        mAdapter.loadReward(mActivity, 0, "", "");
        assertTrue(mAdapter.isReady(""));
        mAdapter.showReward(mActivity, "");
        // The reward call comes last, after closed; its amount and type together read 1.
        assertEquals(List.of("reward ready", "reward completed", "reward closed", "reward 1"), mEvents);
    }

    @Test
    public void sdkStartsWithTheAppIdFromTheSettings() {
        startSdk(noSettings());
        // Empty settings give no app id, so the SDK does not become ready.
        assertFalse(MimoSdk.isSdkReady());
        startSdk(mActivity);
        assertTrue(MimoSdk.isSdkReady());
    }
}
