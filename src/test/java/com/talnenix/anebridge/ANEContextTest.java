/*
 * Tests the cross-promotion popup end to end through the extension's function table, calling it as
 * the AIR runtime would. Each test builds a fresh Activity and context. Parameter fetches, icon
 * loads, pings, downloads and redirects run on real threads against one shared stub server, and
 * their results reach the UI only when the test pumps the main looper with waitFor.
 */
package com.talnenix.anebridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.com.talnenix.ptomo.R;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.talnenix.crosspromotelib.CrossConstans;
import com.talnenix.crosspromotelib.listener.JumpListenerImpl;
import com.talnenix.crosspromotelib.util.FileUtils;
import com.talnenix.crosspromotelib.util.JavaJumpUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Drives the extension as the AIR runtime does, against stubs/StubServer serving stubs/www: two ads, whose icons are
 * 240x80 (ad 1) and 160x160 (ad 2), and whose impression, click and download URLs redirect twice.
 */
@RunWith(RobolectricTestRunner.class)
public class ANEContextTest {
    /**
     * Started once for the class, so its request log grows across all tests.
     */
    private static StubServer sServer;
    private static String sParamsUrl;
    private Activity mActivity;
    private FREContext mContext;
    private int mRequestsBefore;

    /** An Activity whose assets hold no settings file. */
    public static class NoSettingsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // An empty AssetManager, so the settings file cannot be opened from this Activity and
            // no setting has a value.
            return new AssetManager();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StubServer(new File("stubs/www"));
        sParamsUrl = sServer.getBaseUrl() + "/cross_params.json";
        // Set before any extension exists, so the online-config agent fetches the stub server's
        // parameters.
        System.setProperty(OnlineConfigAgent.URL_PROPERTY, sParamsUrl);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // setup() drives the Activity to the resumed state, so it has a content view that the
        // popup can be added to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mContext = host(mActivity);
        mRequestsBefore = sServer.getRequests().size();
    }

    /** Lets this test's background requests end, so that none lands in the next test. */
    @After
    public void waitForQuietServer() throws InterruptedException {
        // The for loop tests its condition, runs the body, then sleeps. Because seen starts at -1,
        // the body always runs once, and the loop exits when two reads 200 ms apart agree.
        for (int seen = -1; seen != sServer.getRequests().size(); Thread.sleep(200)) {
            seen = sServer.getRequests().size();
        }
    }

    /** Whether the server was asked for the path during this test. */
    private boolean requested(String path) {
        List<String> requests = sServer.getRequests();
        // Matches the whole path with its query, such as /ping.txt?ad=1&e=impression.
        return requests.subList(mRequestsBefore, requests.size()).contains(path);
    }

    private static FREContext host(Activity activity) {
        TalneNixANE extension = new TalneNixANE();
        extension.initialize();
        // Same order as the runtime: initialize, create the context, then give it the Activity
        // before any function is called.
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        return context;
    }

    private FREObject call(String name) {
        return mContext.getFunctions().get(name).call(mContext, new FREObject[0]);
    }

    /** Lets the main looper run until the value is there, as the runtime would. */
    private static <T> T waitFor(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs what background threads posted to the main looper, such as DownloadUtils'
            // onFinish.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Null and Boolean.FALSE mean not yet, so a Supplier<Boolean> works as a condition;
            // any other value is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** The popup's ad icon once it is loaded. */
    private ImageView shownIcon() {
        return waitFor(() -> {
            ImageView icon = mActivity.findViewById(R.id.iv_adcross);
            // The view can exist before its image is set, so both must be present.
            return icon != null && icon.getDrawable() != null ? icon : null;
        });
    }

    private ImageView initCross() {
        call(ANEContext.INIT_CROSS);
        return shownIcon();
    }

    /** Which sample ad the icon shows, by its shape: 1 (three times as wide as high) or 2 (square). */
    private static int ad(ImageView icon) {
        int width = icon.getLayoutParams().width;
        int height = icon.getLayoutParams().height;
        // The icon is drawn at the screen width less 80 dp with the image's shape kept, so the
        // ratio tells the ads apart: 600x200 gives 1, 400x400 gives 2, and anything else gives 0.
        return height * 3 == width ? 1 : height == width ? 2 : 0;
    }

    private int savedOffset() {
        return mActivity.getSharedPreferences(CrossConstans.SP_FILE_NAME, 0).getInt(CrossConstans.SP_KEY_CROSS_PRE_OFFSET, -1);
    }

    private Boolean showState() {
        FREObject state = call(ANEContext.CROSS_SHOW_STATE);
        // A null result is passed on as null rather than read as a boolean.
        return state == null ? null : state.getAsBool();
    }

    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Registers the package with Robolectric's package manager, so a lookup by package
            // name finds it installed.
            shadowOf(mActivity.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void initCrossShowsTheFirstAdSizedToTheScreenAndPingsItsImpression() {
        ImageView icon = initCross();
        float density = mActivity.getResources().getDisplayMetrics().density;
        // The expected width uses DPUtils' rounding: a screen 720 px wide at density 2 gives 720 -
        // 160 = 560.
        assertEquals(mActivity.getResources().getDisplayMetrics().widthPixels - (int) (80 * density + 0.5f), icon.getLayoutParams().width);
        assertEquals(1, ad(icon));
        // The saved offset is one past the position of the ad just shown and keeps counting: 1, 2,
        // 3 for ads 1, 2, 1.
        assertEquals(1, savedOffset());
        // The impression URL redirects twice; this is the request at the end of that chain.
        waitFor(() -> requested("/ping.txt?ad=1&e=impression"));
    }

    @Test
    public void parametersThatChangeAfterInitCrossRebuildThePopup() throws Exception {
        initCross();
        call(ANEContext.HIDE_CROSS);
        File changed = File.createTempFile("cross_params", ".json");
        String base = sServer.getBaseUrl();
        // One ad, nested as a JSON string under cross_param: an icon URL tagged ?changed, two ping
        // URLs, the apk URL and a package name.
        Files.write(changed.toPath(), ("{\"cross_param\": \"[[\\\"" + base + "/icons/ad1.png?changed\\\", \\\"" + base
                + "/ping.txt\\\", \\\"" + base + "/ping.txt\\\", \\\"" + base + "/apk/ad1.apk\\\", \\\"com.example.changed\\\"]]\"}")
                .getBytes(StandardCharsets.UTF_8));
        // A file: URI, so the agent reads the changed parameters without going to the server.
        System.setProperty(OnlineConfigAgent.URL_PROPERTY, changed.toURI().toString());
        try {
            call(ANEContext.INIT_CROSS);
            // The server being asked for the changed icon shows that the popup was rebuilt from
            // the new parameters.
            waitFor(() -> requested("/icons/ad1.png?changed"));
            assertEquals(1, ad(shownIcon()));
            assertTrue(showState());
        } finally {
            // back to the server's parameters, and wait until the agent keeps them again
            call(ANEContext.HIDE_CROSS);
            System.setProperty(OnlineConfigAgent.URL_PROPERTY, sParamsUrl);
            call(ANEContext.INIT_CROSS);
            waitFor(() -> !OnlineConfigAgent.getInstance().getConfigParamsJson(mActivity).toString().contains("changed"));
            changed.delete();
        }
    }

    @Test
    public void crossShowStateIsNullBeforeInitCrossThenFollowsThePopup() {
        // Null before INIT_CROSS. After HIDE_CROSS it is false, and the icon view is removed from
        // the hierarchy, not just hidden.
        assertNull(showState());
        initCross();
        assertTrue(showState());
        call(ANEContext.HIDE_CROSS);
        assertFalse(showState());
        assertNull(mActivity.findViewById(R.id.iv_adcross));
    }

    @Test
    public void closeButtonHidesThePopupAndShowCrossShowsTheNextAd() {
        initCross();
        mActivity.findViewById(R.id.iv_close).performClick();
        assertFalse(showState());
        // SHOW_CROSS moves on to the next ad rather than showing ad 1 again.
        call(ANEContext.SHOW_CROSS);
        assertEquals(2, ad(shownIcon()));
        assertTrue(showState());
        assertEquals(2, savedOffset());
    }

    @Test
    public void clickOnTheAdDownloadsItsApkIntoTheInstallerAndPingsTheClick() throws Exception {
        // The click starts a download and closes the popup at once, before the apk arrives.
        initCross().performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(showState());
        // The installer starts only after the background download ends, so the test waits for it.
        Intent install = waitFor(() -> shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority is the app package plus .fileprovider, built the way
        // CommonUtils.installApp builds it.
        assertEquals("air.com.talnenix.ptomo.fileprovider", install.getData().getAuthority());
        // Saved under the last segment of the download URL's path, ad1.apk.
        File apk = new File(FileUtils.getDownloadPath(mActivity), "ad1.apk");
        assertTrue(install.getData().getPath().endsWith(apk.getAbsolutePath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/www/apk/ad1.apk").toPath()), Files.readAllBytes(apk.toPath()));
        waitFor(() -> requested("/ping.txt?ad=1&e=click"));
    }

    @Test
    public void initCrossRotatesThroughTheAds() {
        int[] shown = new int[3];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ad(initCross());
            call(ANEContext.HIDE_CROSS);
        }
        // There are two ads, so three shows wrap back to ad 1 while the offset keeps rising to 3.
        assertArrayEquals(new int[] {1, 2, 1}, shown);
        assertEquals(3, savedOffset());
    }

    @Test
    public void anAdWhoseAppIsInstalledIsSkipped() {
        install("com.example.crossad.one");
        // Ad 1's package is installed, so the first show skips to ad 2.
        assertEquals(2, ad(initCross()));
        assertEquals(2, savedOffset());
    }

    @Test
    public void nothingShowsAndTheOffsetResetsWhenEveryAdIsInstalled() {
        install("com.example.crossad.one", "com.example.crossad.two");
        // Offset 1 is stored first so that a reset to 0 can be seen; commit writes before it
        // returns.
        mActivity.getSharedPreferences(CrossConstans.SP_FILE_NAME, 0).edit().putInt(CrossConstans.SP_KEY_CROSS_PRE_OFFSET, 1).commit();
        call(ANEContext.INIT_CROSS);
        waitFor(() -> savedOffset() == 0);
        assertFalse(showState());
        assertNull(mActivity.findViewById(R.id.iv_adcross));
    }

    @Test
    public void nothingHappensWhenTheSettingsLackUseCross() {
        // Replaces the Activity and context built in setUp with ones that have no settings.
        mActivity = Robolectric.buildActivity(NoSettingsActivity.class).setup().get();
        mContext = host(mActivity);
        call(ANEContext.INIT_CROSS);
        call(ANEContext.SHOW_CROSS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(showState());
        assertNull(mActivity.findViewById(R.id.iv_adcross));
    }

    @Test
    public void redirectsAreFollowedToTheirEndAndAFailureIsReported() {
        // The two jumps run in parallel; -1 in status marks a listener that has not been called
        // yet.
        int[] status = new int[2];
        String[] lastUrl = new String[2];
        // Port 1 on loopback is expected to refuse the connection.
        String[] urls = {sServer.getBaseUrl() + "/r/r/ping.txt", "http://127.0.0.1:1/unreachable"};
        for (int i = 0; i < urls.length; i++) {
            int index = i;
            status[i] = -1;
            new JavaJumpUtils().startJavaJump(urls[i], new JumpListenerImpl() {
                @Override
                public void onJumpDone(int jumpStatus, String url) {
                    lastUrl[index] = url;
                    status[index] = jumpStatus;
                }
            });
        }
        waitFor(() -> status[0] != -1 && status[1] != -1);
        assertEquals(JavaJumpUtils.JUMP_DONE, status[0]);
        // The two redirects from /r/r/ping.txt end at /ping.txt.
        assertEquals(sServer.getBaseUrl() + "/ping.txt", lastUrl[0]);
        assertEquals(JavaJumpUtils.JUMP_FAILED, status[1]);
    }
}
