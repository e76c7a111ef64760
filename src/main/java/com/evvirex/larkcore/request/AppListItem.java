/*
 * Describes one entry in an app list, built from a server JSON object. fromJson requires appliId,
 * appliName, instanceMax and runCnt and throws JSONException if any is missing or of the wrong
 * type. picUrl and useGamepad are optional. equals and hashCode use the id, name, both counts and
 * picture URL, but not useGamepad or the cover bitmap. empty() builds a placeholder that isEmpty
 * recognises.
 */
package com.evvirex.larkcore.request;

import android.graphics.Bitmap;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListItem {
    private static String TAG = AppListItem.class.getSimpleName();

    private final String appliId;
    private final String appliName;
    private final int instanceMax;
    private final int runCnt;
    private final String picUrl;
    private Bitmap coverBitmap = null;
    private boolean useGamepad = false;

    public static AppListItem fromJson(JSONObject jobj) throws JSONException{

        // optString yields "" for a missing picUrl. useGamepad is true only for the value 1, so 0,
        // 2 or a missing key all give false.
        return new AppListItem(
                jobj.getString("appliId"),
                jobj.getString("appliName"),
                jobj.getInt("instanceMax"),
                jobj.getInt("runCnt"),
                jobj.optString("picUrl"),
                jobj.optInt("useGamepad", 0) == 1
        );
    }

    public static AppListItem empty() {
        // The empty id is what makes isEmpty return true for this placeholder.
        return new AppListItem("","",0,0,"",false);
    }

    public AppListItem(String appliId, String appliName, int instanceMax, int runCnt, String picUrl, boolean useGamepad) {
        this.appliId = appliId;
        this.appliName = appliName;
        this.instanceMax = instanceMax;
        this.runCnt = runCnt;
        this.picUrl = picUrl;
        this.useGamepad = useGamepad;
    }

    public String getAppliId(){

        return appliId;
    }

    public String getAppliName() {
        // Null is turned into "" so callers can display the value directly.
        return (appliName == null) ? "" : appliName;
    }

    public int getInstanceMax() {
        return instanceMax;
    }

    public int getRunCnt(){
        return runCnt;
    }

    public String getPicUrl() {
        return (picUrl == null) ? "" : picUrl;
    }

    public boolean useGamepad() {
        return useGamepad;
    }

    @Override
    public boolean equals(Object o) {


        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppListItem that = (AppListItem) o;
        // The id is compared directly, while name and URL go through Objects.equals, which accepts
        // nulls.
        return runCnt == that.runCnt &&
                instanceMax == that.instanceMax &&
                appliId.equals(that.appliId) &&
                Objects.equals(appliName, that.appliName)
                &&
                Objects.equals(picUrl, that.picUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal items hash alike.
        return Objects.hash(appliId, appliName, runCnt, instanceMax, picUrl);
    }

    public boolean isEmpty() {
        // True for both a null and an empty id.
        return appliId == null || appliId.isEmpty();
    }
}
