package com.umeng.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online parameters listener (not served): told of parameters that differ from the last ones.
 */
public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject jsonObject);
}
