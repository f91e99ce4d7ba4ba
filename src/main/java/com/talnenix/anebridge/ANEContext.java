/*
 * Exposes four cross-promotion calls to the AIR runtime by name. Each call reads the "useCross"
 * basic-config value and acts only when it equals "true". initCross builds the CrossProAdManager
 * held in mCrossProAdManager, and showCross, hideCross and crossShowState use that shared
 * instance, so initCross must run first. Every call catches any Throwable, prints it, and returns
 * null unless crossShowState has a state to report.
 */
package com.talnenix.anebridge;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.talnenix.commonsdk.base.utils.TalnenixPropertiesUtils;
import com.talnenix.crosspromotelib.CrossProAdManager;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;
import java.util.Map;

public class ANEContext extends FREContext {
   public static final String TAG = "ANEContext";
   /**
    * Function names registered in getFunctions; the ActionScript side must call them with these
    * exact strings.
    */
   public static String INIT_CROSS = "initCross";
   public static String SHOW_CROSS = "showCross";
   public static String HIDE_CROSS = "hideCross";
   public static String CROSS_SHOW_STATE = "crossShowState";
   /**
    * Key looked up in the basic config; only the value "true" (USE_CROSS_OPEN) enables the
    * cross-promotion calls.
    */
   public static String RAW_KEY_USE_CROSS = "useCross";
   public static String USE_CROSS_OPEN = "true";
   /**
    * Created only by initCross, so it stays null until then; a later initCross replaces it with a
    * fresh manager.
    */
   private CrossProAdManager mCrossProAdManager;

   /**
    * Builds a new map on each call, so each entry is a new anonymous FREFunction; the entries
    * share state only through mCrossProAdManager.
    */
   public Map<String, FREFunction> getFunctions() {
      HashMap<String, FREFunction> functions = new HashMap<String, FREFunction>();
      functions.put(INIT_CROSS, new FREFunction() {

         public FREObject call(FREContext freContext, FREObject[] freObjects) {
            try {
               Log.e(TAG, "initCross");
               // Stays null when the runtime passes no context, and that null is then handed to
               // initProperties and initCross.
               Activity context = null;

               if (freContext != null) {
                  context = freContext.getActivity();
               }

               // Properties are reloaded on every call, so the flag read next reflects the current
               // config rather than the value seen at init.
               TalnenixPropertiesUtils.getInstance().initProperties(context);

               String useCross = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(RAW_KEY_USE_CROSS);
               Log.e(TAG, "initCross useCross:" + useCross);

               // Constant-first equals gives false when the key is missing and useCross is null,
               // so no manager is created.
               if (USE_CROSS_OPEN.equals(useCross)) {
                  Log.e(TAG, "crossProAdManager initCross");
                  mCrossProAdManager = new CrossProAdManager();
                  mCrossProAdManager.initCross(context);
               } else {
                  Log.e(TAG, "initCross useCross is false return");
               }
            } catch (Throwable t) {
               t.printStackTrace();
            }

            return null;
         }
      });
      
      functions.put(HIDE_CROSS, new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					Log.e(TAG, "hideCross");
					Activity context = null;

					if (freContext != null) {
						context = freContext.getActivity();
					}

					TalnenixPropertiesUtils.getInstance().initProperties(context);

					String useCross = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(RAW_KEY_USE_CROSS);
					Log.e(TAG, "hideCross useCross:" + useCross);

					if (USE_CROSS_OPEN.equals(useCross)) {
						// A hide before a successful initCross only logs and does nothing else.
						if (mCrossProAdManager == null) {
							Log.e(TAG, "crossProAdManager hideCross is null please init ");
						} else {
							Log.e(TAG, "crossProAdManager hideCross");
							mCrossProAdManager.hideCross();
						}
					} else {
						Log.e(TAG, "hideCross useCross is false return");
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return null;
			}
		});
		
      functions.put(SHOW_CROSS, new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				try {
					Log.e(TAG, "showCross");
					Activity context = null;

					if (freContext != null) {
						context = freContext.getActivity();
					}

					TalnenixPropertiesUtils.getInstance().initProperties(context);

					String useCross = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(RAW_KEY_USE_CROSS);
					Log.e(TAG, "showCross useCross:" + useCross);

					if (USE_CROSS_OPEN.equals(useCross)) {
						if (mCrossProAdManager == null) {
							Log.e(TAG, "crossProAdManager showCross is null please init");
						} else {
							Log.e(TAG, "crossProAdManager showCross");
							mCrossProAdManager.showCross();
						}
					} else {
						Log.e(TAG, "showCross useCross is false return");
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return null;
			}
		});
		
      // Returns an ActionScript Boolean from the manager's state. For example, with useCross
      // "true" and a showing banner it yields true, while with the flag off, no init yet, or a
      // thrown error it yields null, not false.
      functions.put(CROSS_SHOW_STATE, new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				FREObject result = null;
				try {
					Log.e(TAG, "crossShowState");
					Activity context = null;

					if (freContext != null) {
						context = freContext.getActivity();
					}

					TalnenixPropertiesUtils.getInstance().initProperties(context);

					String useCross = TalnenixPropertiesUtils.getInstance().getBasicConfigValue(RAW_KEY_USE_CROSS);
					Log.e(TAG, "crossShowState useCross:" + useCross);

					if (USE_CROSS_OPEN.equals(useCross)) {
						if (mCrossProAdManager == null) {
							Log.e(TAG, "crossProAdManager crossShowState is null please init ");
						} else {
							Log.e(TAG, "crossProAdManager crossShowState");
							boolean crossShowing = mCrossProAdManager.crossShowState();
							Log.e(TAG, "crossProAdManager crossShowState:" + crossShowing);
							// newObject can throw; the catch below then leaves result null.
							result = FREObject.newObject(crossShowing);
						}
					} else {
						Log.e(TAG, "crossShowState useCross is false return");
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return result;
			}
		});


      return functions;
   }

   /**
    * The runtime drops the context here. The online-parameters agent is a singleton, so the listener
    * that initCross set on it, with the manager and Activity it holds, is let go.
    */
   public void dispose() {
      OnlineConfigAgent.getInstance().setOnlineConfigListener(null);
   }
}
