/*
 * Sends a GET to the client info path carrying seven identifying query parameters and relays the
 * outcome to a Callback given at construction. dorequest builds and sends the request through the
 * inherited get; onFailure and onResponse treat a transport error, a non-2xx status, an unparsable
 * body or a non-OK result code as failure, and an OK code as success.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 获取客户端信息
 */
public final class GetClientInfo extends Base {

    private static final String TAG = GetClientInfo.class.getSimpleName();
    /**
     * 客户端信息接口
     */
    private static final String METHOD_GET_CLIENT_INFO = "/client/info";
    /**
     * May be null; each handler checks it first, so the outcome is then dropped.
     */
    private Callback mCallback;

    public GetClientInfo(Callback callback) {
        mCallback = callback;
    }

    public void dorequest(String tastId, String appliId, String regionId, String prodType, String clientType, String osVersion, String deviceInfo) {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // Without a base URL builder the method returns before sending, and no callback fires.
        if (builder == null) {
            return;
        }
        // encodedPath replaces the base path, and addQueryParameter percent-encodes each value, so
        // raw device text can be passed in.
        builder.encodedPath(METHOD_GET_CLIENT_INFO)
                .addQueryParameter("tastId", tastId)
                .addQueryParameter("appliId", appliId)
                .addQueryParameter("regionId", regionId)
                .addQueryParameter("prodType", prodType)
                .addQueryParameter("clientType", clientType)
                .addQueryParameter("osVersion", osVersion)
                .addQueryParameter("deviceInfo", deviceInfo);

        get(builder.build(), METHOD_GET_CLIENT_INFO, null, false);
        Log.d(TAG, "get captcha " + builder);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "on call:" + call.request().url() + " ;failure:" + e.getLocalizedMessage());
        if (mCallback != null) {
            mCallback.onFail(e.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                // A status such as 404 gives "/client/info http request failed 404"; the response
                // is closed because its body is never read.
                mCallback.onFail(METHOD_GET_CLIENT_INFO + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        // A null body returns without calling either callback method.
        if (body == null) {
            return;
        }
        String responseString = body.string();
        try {
            Result result = Result.fromJsonString(responseString);
            if (result.getCode() == Result.RESPONSE_OK) {
                if (mCallback != null) {
                    // Success carries no data: only the OK result code matters, and the result
                    // payload is ignored.
                    mCallback.onSuccess();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "parse response body failed." + responseString);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onSuccess();

        void onFail(String message);
    }

}
