/*
 * Fetches one page of the client list and turns its records into ClientListItem objects for a
 * Callback given at construction. The instance holds paging state: the page and page size read by
 * both request methods, and the last PageInfo received. dorequest sends a signed request built
 * from an admin key, a secret and the current time; getAppliListSync sends an unsigned one
 * filtered by the manager's app type. Either way onResponse hands a successful body to
 * onGetStartAppInfo, which may report a page info change before delivering the list.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.CloudlarkManager;
import com.evvirex.larkcore.Util;
import com.evvirex.larkcore.request.Bean.ClientListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页搜索客户端列表
 */
public final class GetClientSearch extends Base {

    private static final String TAG = "GetAppliList";
    /**
     * Public and non-final, so a change affects only instances created afterwards, which copy it
     * into mPageSize.
     */
    public static int DEFAULT_PAGE_SIZE = 20;
    /**
     * 客户端搜索接口
     */
    private static final String METHOD_CLIENT_SEARCH = "/client/search";

    private Callback mCallback;
    /**
     * 1-based page number; dorequest raises values below 1 to 1 before sending.
     */
    private int mPage = 1;
    private int mPageSize = DEFAULT_PAGE_SIZE;
    /**
     * Last page info received; each new one is compared with it, so onPageInfoChange fires only
     * when the value differs.
     */
    private PageInfo mPageInfo;

    public PageInfo getmPageInfo() {
        return mPageInfo;
    }

    public void setmPageInfo(PageInfo mPageInfo) {
        this.mPageInfo = mPageInfo;
    }

    public int getmPage() {
        return mPage;
    }

    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public int getmPageSize() {
        return mPageSize;
    }

    public void setmPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public GetClientSearch(Callback callback) {
        mCallback = callback;
    }

    public void dorequest(String appKey, String secret) {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder == null) {
            return;
        }
        // Milliseconds since the epoch; the same string is both sent and fed into the signature,
        // so both must come from this one value.
        String timestamp = String.valueOf((new Date().getTime()));
        String signature = Util.getSignature(appKey, secret, timestamp);
        // A page of 0 or -3 is sent as page 1.
        if (mPage < 1) {
            mPage = 1;
        }
        builder.encodedPath(METHOD_CLIENT_SEARCH)
                .addQueryParameter("page", String.valueOf(mPage))
                .addQueryParameter("pageSize", String.valueOf(mPageSize))
                .addQueryParameter("adminKey", appKey)
                .addQueryParameter("timestamp", timestamp)
                .addQueryParameter("signature", signature);
        Util.useAppKey(builder);
        get(builder.build(), METHOD_CLIENT_SEARCH, null, false);
    }

    public void getAppliListSync() {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder == null) {
            return;
        }

        // Unlike dorequest, this path adds no signature and does not clamp the page, so a page
        // below 1 is sent as it is.
        builder.encodedPath(METHOD_CLIENT_SEARCH).addQueryParameter("appliType", CloudlarkManager.get().getAppType()).addQueryParameter("page", String.valueOf(mPage))
                .addQueryParameter("pageSize", String.valueOf(mPageSize));
        Util.useAppKey(builder);
        get(builder.build(), METHOD_CLIENT_SEARCH, null, true);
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
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String bodyString = responseBody.string();
                onGetStartAppInfo(bodyString);
            }
        } else {
            if (mCallback != null) {
                mCallback.onFail(METHOD_CLIENT_SEARCH + " http request failed " + response.code());
            }
            response.close();
        }
    }

    private void onGetStartAppInfo(String bodyString) {
        try {
            Result result = Result.fromJsonString(bodyString);
            if (result.getCode() == Result.RESPONSE_OK) {
                PageInfo pageInfo = PageInfo.parseFromJsonString(result.getResult());
                // The new page info is stored and reported before onSuccess, so a listener sees it
                // before the records; a null or equal one leaves the stored value untouched.
                if (pageInfo != null && !pageInfo.equals(mPageInfo)) {
                    mPageInfo = pageInfo;
                    if (mCallback != null) {
                        mCallback.onPageInfoChange(mPageInfo);
                    }
                }
                // The result string is parsed a second time here to pull out the records array;
                // null comes back if that fails.
                JSONArray jsonArray = parseResult(result.getResult());
                if (mCallback != null) {
                    mCallback.onSuccess(getListData(jsonArray));
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e) {
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list for a null or empty array, and skips any entry that fails to parse:
     * three records with one malformed give a list of two.
     */
    private List<ClientListItem> getListData(JSONArray jsonArray) {
        List<ClientListItem> result = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ClientListItem item = ClientListItem.fromJson(jsonObject);
                    result.add(item);
                } catch (JSONException e) {
                    Log.w(TAG, "parse list data failed: " + e);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private JSONArray parseResult(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // getJSONArray throws when "records" is missing or is not an array, which also lands
            // in the catch and yields null.
            return jsonObject.getJSONArray("records");
        } catch (JSONException e) {
            Log.w(TAG, "CourseListItem parse from json failed:" + e);
            e.printStackTrace();
        }
        return null;
    }

    public interface Callback {
        void onSuccess(List<ClientListItem> items);

        void onPageInfoChange(PageInfo pageInfo);

        void onFail(String errorMsg);
    }

}
