package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's FREContext (the runtime is not served): the members that the extension
 * calls, plus setActivity, through which the host hands in the Activity that getActivity returns.
 */
public abstract class FREContext {
    private Activity mActivity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Host side: the Activity the app runs in.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
