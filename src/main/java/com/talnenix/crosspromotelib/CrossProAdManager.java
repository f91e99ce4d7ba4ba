/*
 * Shows a full-screen cross-promotion overlay over the host activity, picking one ad from a JSON
 * array in the online config parameter "cross_param". initCross must run first: it stores the
 * activity, builds the overlay from the cached config, and rebuilds it whenever the config
 * listener delivers new data. showCross rebuilds it on demand. A saved offset rotates through the
 * ads, and getAdUrl skips ads whose package is already installed, filling the URL fields that
 * initCrossView then uses. Tapping the icon resolves redirects, downloads and installs the
 * package.
 */
package com.talnenix.crosspromotelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talnenix.crosspromotelib.listener.DownloadListenerImpl;
import com.talnenix.crosspromotelib.listener.JumpListenerImpl;
import com.talnenix.crosspromotelib.util.CommonUtils;
import com.talnenix.crosspromotelib.util.DPUtils;
import com.talnenix.crosspromotelib.util.DownloadUtils;
import com.talnenix.crosspromotelib.util.FileUtils;
import com.talnenix.crosspromotelib.util.ImageLoaderUtils;
import com.talnenix.crosspromotelib.util.JavaJumpUtils;
import com.talnenix.crosspromotelib.util.ResourceUtils;
import com.talnenix.crosspromotelib.util.ScreenUtils;
import com.talnenix.crosspromotelib.util.SpUtils;
import com.talnenix.crosspromotelib.util.ThreadUtils;
import com.talnenix.crosspromotelib.util.ToastUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * Cross弹窗管理器
 */
public class CrossProAdManager {
    private static final String TAG = "CrossProAdManager";
    /**
     * 重置
     */
    private static final int OFFSET_RESET = 0;
    /**
     * getAdUrl's visit counter starts at 1, so it equals the number of ads examined; once it
     * exceeds the array size, every ad has been skipped.
     */
    private static final int GET_ADURL_COUNT_RESET = 1;

    /**
     * Set only by initCross. Every other method uses it as the context and host window.
     */
    private Activity mActivity;
    private View mCrossProView;
    private ViewGroup mRootView;
    /**
     * getAdUrl overwrites these four fields from the chosen ad's entries: index 0 is the icon, 1
     * the impression, 2 the click and 3 the download URL. A shorter entry leaves the previous ad's
     * values in place.
     */
    private String mClickUrl;
    private String mDownloadUrl;
    private String mImpressionUrl;
    private String mIconUrl;

    /**
     * A one-based rotation position. A value of 0 (OFFSET_RESET) means every ad's app is installed
     * and nothing should be shown.
     */
    private int mCurrentOffset;

    private int mGetAdUrlCount;

    /**
     * 判断是否展示广告
     */
    public void initCross(Activity activity) {
        try {
            Log.e(TAG, "initCross start pkgname:" + activity.getPackageName());
            mActivity = activity;
            // Requests a refresh of the online parameters, then reads whatever is already cached;
            // new values arrive later through the listener registered below.
            OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
            JSONObject umengJsonObj = OnlineConfigAgent.getInstance().getConfigParamsJson(activity);

            Log.e(TAG, "======configParamsJson:" + String.valueOf(umengJsonObj));
            if (umengJsonObj != null) {
                Log.e(TAG, "init getConfigParamsJson 首次获取会为空,首次获取后走onDataReceived,onDataReceived只有在线参数有变化时才会回调");
                initCrossView(umengJsonObj);

            }
            OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
                @Override
                public void onDataReceived(final JSONObject jsonObject) {
                    // The callback is moved to the UI thread because initCrossView inflates views
                    // and attaches them.
                    ThreadUtils.runUIThread(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "======init onDataReceived :" + String.valueOf(jsonObject));
                            if (jsonObject != null) {
                                initCrossView(jsonObject);
                            }
                        }
                    });
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * jsonArray解析逻辑    jsonarray是否为空---》 是否所有广告app都已安装---》否则获取下一个要展示的广告
     *
     * @param jsonObject
     */
    private void initCrossView(JSONObject jsonObject) {
        try {
            Log.e(TAG, "initCrossView jsonObject:" + jsonObject);
            // If the "cross_param" key is missing, getString throws. If the value is empty, it
            // does not parse as an array. In both cases the method ends in the catch block without
            // showing anything.
            String crossParam = "";
            if (jsonObject != null) {
                crossParam = jsonObject.getString("cross_param");
            }
            int offsetPre = SpUtils.getIntValueFromSP(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, CrossConstans.CROSS_OFFSET_DEF_VALUE);
            //展示广告前offset先+1   下次进来就会取下一条广告
            mCurrentOffset = offsetPre + 1;
            Log.e(TAG, "initCrossView mCurrentOffset:" + mCurrentOffset + "  preOffset:" + offsetPre + "  umeng在线参数:" + crossParam);
            // Reset before each selection so that only this pass is counted when skipping
            // installed apps.
            mGetAdUrlCount = GET_ADURL_COUNT_RESET;
            Log.e(TAG, "initCrossView=========getAdUrl start==========================");
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(crossParam).getAsJsonArray();
            getAdUrl(jsonArray);
            Log.e(TAG, "initCrossView=========getAdUrl end==========================");
            // When all ads are installed, getAdUrl sets and saves OFFSET_RESET. The next call then
            // computes offset 1 and starts again from the first ad.
            if (mCurrentOffset == OFFSET_RESET) {
                //所有广告都已安装 不展示广告
                Log.e(TAG, "initCrossView 所有广告都已安装 不展示广告 return");
                return;
            }

            //安装包没删除的先把安装包删除
            FileUtils.deleteAllFile(FileUtils.getDownloadPath(mActivity));
            //根布局
            mRootView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Removes any overlay shown earlier, so at most one is attached to the content view.
            if (mCrossProView != null && mRootView != null) {
                if (mCrossProView.getParent() != null) {
                    mRootView.removeView(mCrossProView);
                }
                mCrossProView = null;
            }

            // The layout and view ids are looked up by name at runtime instead of through R.
            mCrossProView = View.inflate(mActivity, ResourceUtils.getRes(mActivity, "activity_crosspromote", "layout"), null);
            mCrossProView.setVisibility(View.VISIBLE);
            // 关闭按钮
            ImageView ivClose = (ImageView) mCrossProView.findViewById(ResourceUtils.getRes(mActivity, "iv_close", "id"));
            //广告标
            ImageView ivIcon = (ImageView) mCrossProView.findViewById(ResourceUtils.getRes(mActivity, "iv_adcross", "id"));
            Log.e(TAG, "initCrossView mIconUrl:" + mIconUrl);
            // 加载广告图标
            ImageLoaderUtils.getInstance(mActivity).loadImage(mIconUrl, new ImageLoaderUtils.ImageloaderListenerImpl() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
                        // A missing bitmap or a zero width would break the ratio division. In
                        // those cases the bitmap is set and the view keeps its size from the
                        // layout.
                        if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0 && screenWidth > 0) {
                            // The icon is stretched to the screen width minus 80dp and keeps its
                            // aspect ratio. On a 1080px screen at density 3, the width is 1080 -
                            // 240 = 840, and a 600x300 image gets height 840 * 300 / 600 = 420.
                            int iconWidth = loadedImage.getWidth();
                            int iconHeight = loadedImage.getHeight();
                            // 广告标的显示宽度--屏幕宽度-80DP
                            int iconViewWidth = screenWidth - DPUtils.dip2px(mActivity, 80.0F);
                            // 广告标的显示高度 = (广告标的显示宽度*广告标的高度)/广告标的宽度
                            int iconViewHeight = (iconViewWidth * iconHeight) / iconWidth;

                            Log.e(TAG, "initCrossView iconViewHeight:" + iconViewHeight + " iconViewWidth:" + iconViewWidth);

                            // 根据计算的高度重新设置宽度 高度 否则会宽度保持xml定义宽度 高度是自适应
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivIcon.getLayoutParams();
                            layoutParams.width = iconViewWidth;
                            layoutParams.height = iconViewHeight;
                            ivIcon.setLayoutParams(layoutParams);
                            ivIcon.setImageBitmap(loadedImage);
                            ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // 没获取到宽度
                            ivIcon.setImageBitmap(loadedImage);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideCross();
                }
            });

            // A tap hides the overlay first and then starts two independent redirect chains. The
            // download URL's final target is downloaded and installed; the click URL is followed
            // and its result is only logged.
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ToastUtils.toastLong(mActivity, "开始下载");
                    //应用下载   30X逻辑
                    hideCross();
                    //1.下载逻辑
                    Log.e(TAG, "downloadUrl 302跳转:" + mDownloadUrl);
                    new JavaJumpUtils().startJavaJump(mDownloadUrl, new JumpListenerImpl() {
                        @Override
                        public void onJumpDone(int jumpStatus, String lastUrl) {
                            super.onJumpDone(jumpStatus, lastUrl);
                            Log.e(TAG, "DownloadUrl onJumpDone jumpStatus:" + jumpStatus + "   lastUrl:" + lastUrl);
                            // Only a completed jump (JUMP_DONE) starts the download; other
                            // statuses are logged and dropped.
                            if (JavaJumpUtils.JUMP_DONE == jumpStatus) {
                                DownloadUtils downloadUtils = new DownloadUtils(mActivity);
                                downloadUtils.downloadFile(lastUrl, new DownloadListenerImpl() {
                                    @Override
                                    public void onFinish(String localPath) {
                                        Log.e(TAG, "downloadFile onFinish: " + localPath);
                                        // Installs the downloaded file, passing the provider name
                                        // from CrossConstans.
                                        CommonUtils.installApp(mActivity, localPath, CrossConstans.FILE_PROVIDER_NAME);
                                    }
                                });
                            }
                        }
                    });

                    //2.clickUrl
                    Log.e(TAG, "clickUrl302跳转: " + mClickUrl);
                    new JavaJumpUtils().startJavaJump(mClickUrl, new JumpListenerImpl() {
                        @Override
                        public void onJumpDone(int jumpStatus, String lastUrl) {
                            super.onJumpDone(jumpStatus, lastUrl);
                            Log.e(TAG, "ClickUrl onJumpDone jumpStatus:" + jumpStatus + "   lastUrl:" + lastUrl);
                        }
                    });
                }
            });

            // The offset is saved only after the view is attached. If something fails earlier in
            // this method, the stored offset stays unchanged and the same ad is chosen next time.
            mRootView.addView(mCrossProView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SpUtils.setParam(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, mCurrentOffset);
            Log.e(TAG, "展示广告 mCurrentOffset:" + mCurrentOffset + "  mImpressionUrl 302跳转:" + mImpressionUrl);
            // The impression URL is followed once each time an overlay is shown; its result is
            // only logged.
            new JavaJumpUtils().startJavaJump(mImpressionUrl, new JumpListenerImpl() {
                @Override
                public void onJumpDone(int jumpStatus, String lastUrl) {
                    super.onJumpDone(jumpStatus, lastUrl);
                    Log.e(TAG, "impressionUrl onJumpDone jumpStatus:" + jumpStatus + "   lastUrl:" + lastUrl);
                }
            });

            Log.e(TAG, "initCross end");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 获取广告对应的一组url
     */
    private void getAdUrl(JsonArray adArray) {
        try {

            // Continues while the number of ads visited does not exceed the number of ads;
            // otherwise every ad was skipped as installed.
            if (adArray != null && mGetAdUrlCount <= adArray.size()) {

                Log.e(TAG, "================getAdUrl start currentOffset:" + mCurrentOffset + " 广告数:" + adArray.size());

                //将offset取余 获取广告的index
                int index = mCurrentOffset % adArray.size();
                if (index == 0) {
                    //考虑到广告数组从0索引开始 所以上边取余校准偏移 如果是0 按照数组最后一个使用
                    Log.e(TAG, "getAdUrl index=0 index的值取adList长度:" + adArray.size());
                    index = adArray.size();
                }

                //获取数据--   索引从0开始
                Log.e(TAG, "getAdUrl getIndex:" + (index - 1) + "  mCurrentOffset:" + mCurrentOffset);
                //根据size解析jsonArray
                JsonElement arrElement = adArray.get(index - 1);
                JsonArray urlArr = arrElement.getAsJsonArray();
                for (int i = 0; i < urlArr.size(); i++) {
                    JsonElement urlElement = urlArr.get(i);
                    if (i == 0) {
                        mIconUrl = urlElement.getAsString();
                        Log.e(TAG, "getAdUrl mIconUrl:" + mIconUrl);
                    } else if (i == 1) {
                        mImpressionUrl = urlElement.getAsString();
                        Log.e(TAG, "getAdUrl mImpressionUrl:" + mImpressionUrl);
                    } else if (i == 2) {
                        mClickUrl = urlElement.getAsString();
                        Log.e(TAG, "getAdUrl mClickUrl:" + mClickUrl);
                    } else if (i == 3) {
                        mDownloadUrl = urlElement.getAsString();
                        Log.e(TAG, "getAdUrl mDownloadUrl:" + mDownloadUrl);
                    } else if (i == 4) {
                        //判断包名是否安装 安装的话 offset+1    递归
                        String pkg = urlElement.getAsString();
                        // An installed package moves to the next offset and recurses, and the
                        // recursive call overwrites the URL fields, so the last ad reached wins.
                        // With three ads all installed and starting at offset 1, the calls with
                        // counts 1, 2 and 3 each skip, and the fourth has count 4 > 3 and resets.
                        if (CommonUtils.checkAppInstall(mActivity, pkg)) {
                            Log.e(TAG, "getAdUrl 该app已安装 展示下一个广告:" + pkg);
                            //该app已安装 展示下一个广告
                            mGetAdUrlCount += 1;
                            mCurrentOffset += 1;
                            getAdUrl(adArray);
                        }
                    }
                }

            } else {
                Log.e(TAG, "getAdUrl 所有广告都安装过 重置offset 并且不再获取url:" + adArray.size() + "  mCurrentOffset:" + mCurrentOffset);
                // Saving 0 makes the next initCrossView compute offset 1 and restart from the
                // first ad.
                mCurrentOffset = OFFSET_RESET;
                SpUtils.setParam(mActivity, CrossConstans.SP_KEY_CROSS_PRE_OFFSET, mCurrentOffset);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 用在线参数重新展示弹窗(下一条广告)
     */
    public void showCross() {
        try {
            Log.e(TAG, "showCross start");
            // Reads only the cached config and requests no update, so with nothing cached nothing
            // is shown. Each successful call moves to the next ad because initCrossView advances
            // the saved offset.
            JSONObject umengJsonObj = OnlineConfigAgent.getInstance().getConfigParamsJson(mActivity);
            if (umengJsonObj != null) {
                initCrossView(umengJsonObj);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Hides and detaches the overlay. It also runs on close and icon taps, so it must cope with an
     * overlay that was already removed.
     */
    public void hideCross() {

        try {
            Log.e(TAG, "hideCross start");
            // There is nothing to hide when no overlay was built or it was already cleared.
            if (mCrossProView == null) {
                return;
            }
            mCrossProView.setVisibility(View.GONE);
            if (mRootView != null) {
                if (mCrossProView.getParent() != null) {
                    mRootView.removeView(mCrossProView);
                }
                // Afterwards crossShowState returns false, either because the reference is gone or
                // because the view's visibility is GONE.
                mCrossProView = null;
            }
            Log.e(TAG, "hideCross end");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns true only when an overlay exists, is attached to a parent and is VISIBLE; any
     * exception also yields false.
     */
    public boolean crossShowState() {
        try {
            Log.e(TAG, "crossShowState start");
            if (mCrossProView != null && mCrossProView.getParent() != null && mCrossProView.getVisibility() == View.VISIBLE) {
                Log.e(TAG, "crossShowState end true");
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

}
