/*
 * Asks the server for version update details and hands them to a Callback given at construction as
 * a VersionInfoBean. dorequest sends a GET with no parameters through the inherited get.
 * onResponse parses the body as a Result and, for an OK code, converts that Result's message text
 * into the bean. A transport error, a non-2xx status, a parse error or any other code ends in
 * onFail.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.request.Bean.VersionInfoBean;
import com.evvirex.larkcore.unit.ToJavaBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 获取版本更新
 */
public final class GetVersionInfo extends Base {

    private static final String TAG = GetVersionInfo.class.getSimpleName();
    /**
     * 获取版本更新
     */
    private static final String METHOD_GET_VERSION_INFO = "/getVersionInfo";
    private Callback mCallback;

    public GetVersionInfo(Callback callback) {
        mCallback = callback;
    }

    public void dorequest() {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // Without a base URL builder, nothing is sent and no callback fires.
        if (builder == null) {
            return;
        }
        builder.encodedPath(METHOD_GET_VERSION_INFO);

        get(builder.build(), METHOD_GET_VERSION_INFO, null, false);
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
                // A status such as 500 gives "/getVersionInfo http request failed 500"; the unread
                // response is then closed.
                mCallback.onFail(METHOD_GET_VERSION_INFO + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        // A null body returns silently, with neither callback method called.
        if (body == null) {
            return;
        }
        String responseString = body.string();
        try {
            Result result = Result.fromJsonString(responseString);
            if (result.getCode() == Result.RESPONSE_OK) {
                // Here the message field, not the result field, holds the version JSON, so the
                // server's message text must be that JSON for the bean to fill.
                String versionJson = result.getMessage();

                VersionInfoBean versionInfo = ToJavaBean.toJavaBean(versionJson,VersionInfoBean.class);

                if (mCallback != null) {
                    mCallback.onSuccess(versionInfo);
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
        void onSuccess(VersionInfoBean versionInfo);

        void onFail(String message);
    }

}
