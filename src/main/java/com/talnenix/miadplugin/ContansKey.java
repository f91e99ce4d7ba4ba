package com.talnenix.miadplugin;

/**
 * Keys looked up through TalnenixPropertiesUtils for the Mimo app id and unit ids.
 */
public class ContansKey {
    public static String MI_AD_APP_ID = "mi_ad_app_id";//appid
    public static String MI_AD_BANNER_UNITEID = "mi_ad_banner_id";//banner广告id
    public static String MI_AD_INTERSTITIAL_UNITEID = "mi_ad_inter_id";//intertitial广告id
    public static String MI_AD_REWARD_UNITEID = "mi_ad_reward_id";//reward广告id
}
