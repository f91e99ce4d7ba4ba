/*
 * Runs the extension's popup once through a fixed script and prints what happens, without
 * asserting anything. It prints each function's result, the popup's size, the saved offset, each
 * server request and the installer intent. The script is INIT_CROSS, a click on the ad,
 * SHOW_CROSS, a click on close, SHOW_CROSS and HIDE_CROSS, with CROSS_SHOW_STATE between steps. It
 * ends by disposing the context and the extension and stopping the server.
 */
package com.talnenix.anebridge;

import static org.robolectric.Shadows.shadowOf;

import air.com.talnenix.ptomo.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.talnenix.crosspromotelib.CrossConstans;
import com.umeng.onlineconfig.OnlineConfigAgent;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Does the Adobe AIR runtime's part under Robolectric, and no more: loads TalneNixANE, creates a context, hands it
 * an Activity, calls the functions by their names and prints what comes back and what the app shows. The ads' URLs
 * are served by stubs/StubServer; the parameters come from -Donlineconfig.url, or else from that server.
 * Run: mvn -q test -Dtest=AneHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AneHostExample {
    private StubServer mServer;
    /**
     * How much of the server's request log has been printed so far; printRequests moves it
     * forward.
     */
    private int mRequestsSeen;
    private Activity mActivity;
    private FREContext mContext;
    private Map<String, FREFunction> mFunctions;

    @Test
    public void run() throws Exception {
        mServer = new StubServer(new File("stubs/www"));
        // A -Donlineconfig.url given on the command line wins; the stub server's file is used only
        // when it is absent.
        if (System.getProperty(OnlineConfigAgent.URL_PROPERTY) == null) {
            System.setProperty(OnlineConfigAgent.URL_PROPERTY, mServer.getBaseUrl() + "/cross_params.json");
        }
        System.out.println("online parameters: " + System.getProperty(OnlineConfigAgent.URL_PROPERTY));
        TalneNixANE extension = new TalneNixANE();
        extension.initialize();
        mContext = extension.createContext("");
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Activity is handed over before any function is called.
        mContext.setActivity(mActivity);
        mFunctions = mContext.getFunctions();

        call(ANEContext.INIT_CROSS);
        printPopup();
        call(ANEContext.CROSS_SHOW_STATE);

        System.out.println("click on the ad icon");
        // Expects INIT_CROSS to have shown the popup; the click starts the download and then the
        // installer.
        mActivity.findViewById(R.id.iv_adcross).performClick();
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        // Null if no installer started within 10 s.
        Intent install = runLooperUntil(() -> shadowOf(mActivity).getNextStartedActivity());
        System.out.println("  installer started: " + (install == null ? "no" : install.getAction() + " " + install.getData() + " " + install.getType()));
        printRequests();
        call(ANEContext.CROSS_SHOW_STATE);

        // Shows the next ad in turn.
        call(ANEContext.SHOW_CROSS);
        printPopup();
        call(ANEContext.CROSS_SHOW_STATE);
        System.out.println("click on the close button");
        mActivity.findViewById(R.id.iv_close).performClick();
        call(ANEContext.CROSS_SHOW_STATE);

        call(ANEContext.SHOW_CROSS);
        printPopup();
        call(ANEContext.HIDE_CROSS);
        call(ANEContext.CROSS_SHOW_STATE);
        // The context is disposed before the extension, and the server is stopped once nothing
        // else needs it.
        mContext.dispose();
        extension.dispose();
        mServer.stop();
    }

    private void call(String name) {
        FREObject result = mFunctions.get(name).call(mContext, new FREObject[0]);
        // A null result prints as null instead of being read as a boolean.
        System.out.println(name + " -> " + (result == null ? "null" : result.getAsBool()));
    }

    /** Waits for the popup's icon, then prints it, the saved offset and what the server was asked. */
    private void printPopup() {
        ImageView icon = runLooperUntil(() -> {
            ImageView view = mActivity.findViewById(R.id.iv_adcross);
            return view != null && view.getDrawable() != null ? view : null;
        });
        // Null after the 10 s wait means no popup appeared.
        if (icon == null) {
            System.out.println("  no popup");
        } else {
            System.out.println("  popup shown: icon " + icon.getDrawable().getIntrinsicWidth() + "x" + icon.getDrawable().getIntrinsicHeight()
                    + " px, drawn at " + icon.getLayoutParams().width + "x" + icon.getLayoutParams().height + " px");
        }
        // The default here is 0, so an offset that was never saved prints as 0.
        System.out.println("  saved offset: " + mActivity.getSharedPreferences(CrossConstans.SP_FILE_NAME, 0).getInt(CrossConstans.SP_KEY_CROSS_PRE_OFFSET, 0));
        printRequests();
    }

    private void printRequests() {
        List<String> requests = mServer.getRequests();
        // Prints only the requests made since the last call.
        for (String request : requests.subList(mRequestsSeen, requests.size())) {
            System.out.println("  server: GET " + request);
        }
        mRequestsSeen = requests.size();
    }

    /** Runs the main looper, as the runtime does, until the value is there (or 10 s pass), then 300 ms more. */
    private static <T> T runLooperUntil(Supplier<T> value) {
        T result = null;
        long deadline = System.currentTimeMillis() + 10000;
        long settled = Long.MAX_VALUE;
        // settled starts at Long.MAX_VALUE, so only the 10 s deadline applies until a value is
        // found.
        while (System.currentTimeMillis() < Math.min(deadline, settled)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Once found, the value is not asked for again. If it is found at 1.2 s, the loop
            // stops at 1.5 s, which leaves time for follow-up requests to reach the log.
            if (result == null && (result = value.get()) != null) {
                settled = System.currentTimeMillis() + 300;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until its deadline.
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
