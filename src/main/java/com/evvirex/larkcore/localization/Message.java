/*
 * Holds user-facing login-result and time-unit strings in Chinese or English. load takes the
 * primary locale from the context's configuration and reduces it to language and country. It then
 * fills every field from one of two fixed sets. The getters return whatever the last load set, and
 * an empty string if load has not run. Fields are overwritten in place, so code holding a shared
 * instance sees the new language after the next load.
 */
package com.evvirex.larkcore.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class Message {

    /**
     * Every field starts empty so that no getter returns null before load.
     */
    private String vrclientLoginsuccess = "";
    private String vrclientSysRemainingTime = "";
    private String vrclientLoginFailed = "";
    private String vrclientLoginFailedCourseNotstart = "";
    private String vrclientLoginFailedCourseNotexist = "";
    private String vrclientLoginFailedCourseTimeout = "";
    private String vrclientloginFailedMediaNotready = "";
    private String vrclientLoginFailedSessionExits = "";
    private String vrclientLoginFailedValiduser = "";
    private String vrclientLoginFailedSafedogNotfound = "";
    private String vrclientLoginFailedSafedogTimeout = "";
    private String vrclientLoginFailedUnkonwn = "";
    private String timeDay = "";
    private String timeHour = "";
    private String timeMinute = "";

    /**
     * Can be called again after a configuration change; each call overwrites all fields.
     */
    public void load(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        // From API 24 the first entry of the configuration's LocaleList is used; older versions
        // read the single locale field.
        Locale myLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                conf.getLocales().get(0) : conf.locale;
        // Only language and country are compared, so a script such as zh_CN_#Hans does not matter.
        myLocale = new Locale(myLocale.getLanguage(), myLocale.getCountry());

        // Locale.equals compares language and country exactly, so only zh, zh_CN and zh_TW
        // match. Any other country, e.g. zh_HK, gets English.
        if (myLocale.equals(Locale.CHINESE) || myLocale.equals(Locale.SIMPLIFIED_CHINESE)
                || myLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            // Chinese set, chosen for zh, zh_CN and zh_TW.
            vrclientLoginsuccess = "登录成功";
            vrclientSysRemainingTime = "系统剩余时间";
            vrclientLoginFailed = "登录失败";
            vrclientLoginFailedCourseNotstart = "应用未到时间";
            vrclientLoginFailedCourseNotexist = "应用不存在";
            vrclientLoginFailedCourseTimeout = "应用已到时";
            vrclientloginFailedMediaNotready = "应用未准备好，请稍后再试";
            vrclientLoginFailedSessionExits = "应用未准备好，已有客户端连接";
            vrclientLoginFailedValiduser = "用户认证失败";
            vrclientLoginFailedSafedogNotfound = "系统未找到加密狗";
            vrclientLoginFailedSafedogTimeout = "加密狗已过期";
            vrclientLoginFailedUnkonwn = "未知登录结果";

            // Time unit labels, presumably joined with numbers by callers to show remaining time.
            timeDay = "天";
            timeHour = "小时";
            timeMinute = "分";
        } else {
            // English set, the fallback for every locale that is not matched above.
            vrclientLoginsuccess = "Login successful";
            vrclientSysRemainingTime = "System remaining time";
            vrclientLoginFailed = "Login failed";
            vrclientLoginFailedCourseNotstart = "App not start";
            vrclientLoginFailedCourseNotexist = "Application does not exist";
            vrclientLoginFailedCourseTimeout = "Application has arrived";
            vrclientloginFailedMediaNotready = "The app is not ready, please try again later";
            vrclientLoginFailedSessionExits = "The application is not ready, there is already a client connection";
            vrclientLoginFailedValiduser = "User authentication failed";
            vrclientLoginFailedSafedogNotfound = "The system did not find the dongle";
            vrclientLoginFailedSafedogTimeout = "The dongle has expired";
            vrclientLoginFailedUnkonwn = "Unknown login result";
            timeDay = "Day";
            timeHour = "Hour";
            timeMinute = "Minute";
        }
    }

    /**
     * Each getter returns the value from the latest load, or "" before the first one.
     */
    public String getVrclientLoginsuccess() {return vrclientLoginsuccess;}

    public String getVrclientSysRemainingTime() {return vrclientSysRemainingTime;}

    public String getVrclientLoginFailed() {return vrclientLoginFailed;}

    public String getVrclientLoginFailedCourseNotstart() {return vrclientLoginFailedCourseNotstart;}

    public String getVrclientLoginFailedCourseNotexist() {return vrclientLoginFailedCourseNotexist;}

    public String getVrclientLoginFailedCourseTimeout() {return vrclientLoginFailedCourseTimeout;}

    public String getVrclientloginFailedMediaNotready() {return vrclientloginFailedMediaNotready;}

    public String getVrclientLoginFailedSessionExits() {return vrclientLoginFailedSessionExits;}

    public String getVrclientLoginFailedValiduser() {return vrclientLoginFailedValiduser;}

    public String getVrclientLoginFailedSafedogNotfound() {return vrclientLoginFailedSafedogNotfound;}

   public String getVrclientLoginFailedSafedogTimeout() {return vrclientLoginFailedSafedogTimeout;}

    public String getVrclientLoginFailedUnkonwn() {return vrclientLoginFailedUnkonwn;}

    public String getTimeDay() {return timeDay;}

    public String getTimeHour() {return timeHour;}

    public String getTimeMinute() {return timeMinute;}
}
