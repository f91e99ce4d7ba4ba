package com.xiaomi.ad.common.pojo;

/**
 * Stand-in for the Xiaomi Mimo ad SDK's ad types (an ad service, not rebuilt).
 */
public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO
}
