package com.evvirex.larkcore;

import java.util.Locale;

/**
 * The SDK's shared settings: the kind of app it lists and starts, and the app key that names the app
 * its requests come from.
 */
public class CloudlarkManager {
    public static final String APP_TYPE_SR = "1";
    public static final String APP_TYPE_VR = "2";
    public static final String APP_TYPE_VR_MONITOR = "3";

    private static final CloudlarkManager sInstance = new CloudlarkManager();

    private String mAppType = APP_TYPE_VR;
    private String mAppKey = "";

    public static CloudlarkManager get() {
        return sInstance;
    }

    /**
     * The SDK authorization. This library holds no way to grant it, so it is never given here.
     */
    public static boolean isSdkAuthSuccess() {
        return false;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    /**
     * True unless the default locale's language is Chinese.
     */
    public boolean isCurrentIsEn() {
        return !Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
