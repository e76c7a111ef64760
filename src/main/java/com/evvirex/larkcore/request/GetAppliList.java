/*
 * Fetches one page of the application list and turns it into AppListItem objects. getAppliList and
 * getAppliListSync build the same URL from the app type, page and page size, and differ only in
 * the flag passed to Base's get. onResponse passes the body to onGetStartAppInfo, which unwraps
 * the Result, reports page information only when it changes, and delivers the parsed records,
 * skipping any that fail to parse.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.CloudlarkManager;
import com.evvirex.larkcore.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetAppliList extends Base {
    /**
     * Public and not final; mPageSize copies it when an instance is created, so a change affects
     * only later instances.
     */
    public static int DEFAULT_PAGE_SIZE = 20;

    public interface Callback {
        void onFail(String msg);
        void onSuccess(List<AppListItem> items);
        void onPageInfoChange(PageInfo pageInfo);
    }

    /**
     * Last page information reported; it starts null, so the first parsed info counts as a change.
     */
    private PageInfo mPageInfo;

    private static final String TAG = GetAppliList.class.getSimpleName();

    private static final String METHOD_GET_APPLIST = "/appli/getAppliList";

    private Callback mCallback;
    /**
     * Starts at 1. setPage stores any value unchecked, and the value takes effect on the next
     * request.
     */
    private int mPage = 1;
    private int mPageSize = DEFAULT_PAGE_SIZE;

    public GetAppliList(Callback cb) {
        mCallback = cb;
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    public int getPage() {
        return mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void getAppliList() {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder != null) {
            // encodedPath replaces the whole path of the server URL; the app type is read from
            // CloudlarkManager on each request.
            builder.encodedPath(METHOD_GET_APPLIST)
                    .addQueryParameter("appliType", CloudlarkManager.get().getAppType())
                    .addQueryParameter("page", String.valueOf(mPage))
                    .addQueryParameter("pageSize", String.valueOf(mPageSize));

            // Applied after the paging parameters and before build, so what it adds is part of the
            // URL.
            Util.useAppKey(builder);

            get(builder.build(), METHOD_GET_APPLIST, null, false);
        }
    }
    // 同步地，获取回来数据再回调
    public void getAppliListSync() {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder != null) {
            // Must build the same URL as getAppliList; only the final flag passed to get differs.
            builder.encodedPath(METHOD_GET_APPLIST)
                    .addQueryParameter("appliType", CloudlarkManager.get().getAppType())
                    .addQueryParameter("page", String.valueOf(mPage))
                    .addQueryParameter("pageSize", String.valueOf(mPageSize));

            Util.useAppKey(builder);

            get(builder.build(), METHOD_GET_APPLIST, null, true);
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "call start appinfo failed." + e.getLocalizedMessage());
        if (mCallback != null) {
            mCallback.onFail(e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d(TAG, "call start appinfo success." + call.request().url());

        // Only a 2xx response with a body is parsed; a failed status is reported with its code,
        // and the response is closed because its body is never read.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                onGetStartAppInfo(body.string());
            }
        } else {
            if (mCallback != null) {
                mCallback.onFail(METHOD_GET_APPLIST + " http request failed " + response.code());
            }
            response.close();
        }
    }


    /**
     * The result string is parsed twice: once into PageInfo and once for its records array.
     */
    private void onGetStartAppInfo(String response) {
        try {
            Result result = Result.fromJsonString(response);
            if (result.getCode() == Result.RESPONSE_OK) {
                PageInfo pageInfo = PageInfo.parseFromJsonString(result.getResult());
                // Under the usual equals contract, an equal page info from a repeated request
                // fires no onPageInfoChange, while a new page or total does.
                if (pageInfo != null && !pageInfo.equals(mPageInfo)) {
                    mPageInfo = pageInfo;
                    if (mCallback != null) {
                        mCallback.onPageInfoChange(mPageInfo);
                    }
                }
                // null when the records key is missing or the result is not an object; getListData
                // then returns an empty list, so onSuccess still fires with no items.
                JSONArray j = parseResult(result.getResult());
                if (mCallback != null) {
                    mCallback.onSuccess(getListData(j));
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        }catch (JSONException e) {
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Each record is parsed on its own, so one bad entry drops only itself; e.g. three records
     * with a malformed second yield a list of two.
     */
    private List<AppListItem> getListData(JSONArray j) {
        List<AppListItem> data = new ArrayList<>();
        if (j != null && j.length() > 0) {
            for (int i = 0; i < j.length(); i++) {
                try {
                    JSONObject jo = j.getJSONObject(i);
                    data.add(AppListItem.fromJson(jo));
                } catch (JSONException e) {
                    Log.w(TAG, "parse list data failed: " + e);
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private JSONArray parseResult(String result) {
        try {
            JSONObject j = new JSONObject(result);
            return j.getJSONArray("records");
        } catch (JSONException e) {
            Log.w(TAG, "CourseListItem parse from json failed:" + e);
            e.printStackTrace();
            return null;
        }
    }
}
