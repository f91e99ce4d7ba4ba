/*
 * Runs the ad flow once as a Robolectric JVM test and prints each step and listener callback
 * instead of asserting, so the test fails only if a call or cast throws. One Activity and one
 * MiADAdapter are shared by every step. The order is: load the properties, start the Mimo SDK,
 * then banner, interstitial and rewarded video, and finally onDestory. The banner and interstitial
 * views are not returned by the adapter; they are found afterwards as the last child added to the
 * content view and to the decor view.
 */
package com.talnenix.miadplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the common SDK's part under Robolectric, and no more: reads the settings (src/main/assets/talnenix.properties),
 * starts the Mimo SDK stand-in through MiAdApplication, creates MiADAdapter with listeners that print, and drives
 * its banner, interstitial and rewarded video.
 * Run: mvn -q test -Dtest=MiAdHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class MiAdHostExample {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        // Must run before the read on the next line, which takes the value from this same
        // singleton.
        TalnenixPropertiesUtils.getInstance().initProperties(application);
        System.out.println("settings: mi_ad_app_id=" + TalnenixPropertiesUtils.getInstance().getBasicConfigValue(ContansKey.MI_AD_APP_ID));
        new MiAdApplication().onMyCreate(application);
        System.out.println("MiAdApplication.onMyCreate -> Mimo SDK ready: " + MimoSdk.isSdkReady());

        // setup() takes the Activity through create, start and resume, so its window, content view
        // and decor view exist before the adapter adds views to them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiADAdapter adapter = new MiADAdapter();
        adapter.setBannerListener(printer("banner"));
        adapter.setInterstitialListener(printer("interstitial"));
        adapter.setRewardListener(new MyRewardListener() {
            public void onRewardedReadyAd() { System.out.println("  reward listener: onRewardedReadyAd"); }
            public void onRewardedVideoAdFailedToLoad(String message) { System.out.println("  reward listener: onRewardedVideoAdFailedToLoad " + message); }
            public void onRewardedVideoClickAd() { System.out.println("  reward listener: onRewardedVideoClickAd"); }
            public void onRewardedVideoCompleted() { System.out.println("  reward listener: onRewardedVideoCompleted"); }
            public void onRewardedVideoAdClosed() { System.out.println("  reward listener: onRewardedVideoAdClosed"); }
            public void onRewarded(String amount, String type) { System.out.println("  reward listener: onRewarded amount=" + amount + " type=\"" + type + "\""); }
        });

        adapter.initAd(activity, "");
        System.out.println("initBanner(BOTTOM)");
        adapter.initBanner(activity, "", Gravity.BOTTOM);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on initBanner having added its container last; if anything is added to the
        // content view after it, this picks the wrong view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The cast holds because the children of android.R.id.content sit in a FrameLayout. Other
        // params would throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Width and height are in pixels, and the density is printed so they can be turned back
        // into dp: a 50 dp height at density 2.0 shows as 100 px.
        System.out.println("  banner container: " + params.width + "x" + params.height + " px (density " + activity.getResources().getDisplayMetrics().density
                + "), gravity BOTTOM|CENTER_HORIZONTAL: " + (params.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)));
        adapter.showBanner();
        // Compares against VISIBLE only, so INVISIBLE and GONE both print false.
        System.out.println("showBanner -> banner visible: " + (banner.getVisibility() == View.VISIBLE));
        adapter.hideBanner(activity);
        System.out.println("hideBanner -> banner visible: " + (banner.getVisibility() == View.VISIBLE));

        adapter.initInterstitial(activity, "");
        System.out.println("loadInterstitial (the first load waits 5 s)");
        adapter.loadInterstitial("");
        // Under Robolectric the main looper's clock moves only when the test moves it. Advancing
        // it 5 s runs any task posted with a delay of up to 5 s. Without this, a delayed load
        // would not have run before showInterstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("showInterstitial");
        adapter.showInterstitial(activity, 0, "");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        System.out.println("click on the interstitial");
        // performClick runs whatever click listener the decor view's last child has. If that child
        // has none, nothing is reported, and no listener line appears.
        decor.getChildAt(decor.getChildCount() - 1).performClick();

        adapter.initReward(activity, "");
        System.out.println("loadReward");
        adapter.loadReward(activity, 0, "", "");
        // Nothing idles the main looper between loadReward and this call, so only work already
        // done counts toward readiness.
        System.out.println("isReady -> " + adapter.isReady(""));
        System.out.println("showReward");
        adapter.showReward(activity, "");

        adapter.onDestory();
        // The cast assumes the banner container is a ViewGroup. The count shows whether onDestory
        // took the banner ads out of it.
        System.out.println("onDestory -> banner ads left in the container: " + ((ViewGroup) banner).getChildCount());
    }

    /**
     * Builds a listener that prefixes each callback with the given name. It prints the error code
     * of onAdFailedToLoad but drops the message argument of onShowSuccess and onClick.
     */
    private static MyAdListener printer(final String name) {
        return new MyAdListener() {
            public void onAdLoaded() { System.out.println("  " + name + " listener: onAdLoaded"); }
            public void onAdFailedToLoad(int errorCode) { System.out.println("  " + name + " listener: onAdFailedToLoad " + errorCode); }
            public void onShowSuccess(String message) { System.out.println("  " + name + " listener: onShowSuccess"); }
            public void onClick(String message) { System.out.println("  " + name + " listener: onClick"); }
            public void onAdClosed() { System.out.println("  " + name + " listener: onAdClosed"); }
        };
    }
}
