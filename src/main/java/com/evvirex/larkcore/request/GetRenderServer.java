/*
 * Fetches the render server region list and passes it to a Callback given at construction.
 * dorequest sends a GET with no parameters through the inherited get. onResponse maps the whole
 * body straight onto a RenderServerBean, which carries its own code and message. An OK code is
 * reported as onSuccess with the bean, and anything else as onFail.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.request.Bean.RenderServerBean;
import com.evvirex.larkcore.unit.ToJavaBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 渲染机分布信息
 */
public final class GetRenderServer extends Base {

    private static final String TAG = GetRenderServer.class.getSimpleName();
    /**
     * 渲染机分布信息
     */
    private static final String METHOD_GET_REGION_LIST = "/renderServer/regionList";
    private Callback mCallback;

    public GetRenderServer(Callback callback) {
        mCallback = callback;
    }

    public void dorequest() {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // Without a base URL builder, nothing is sent and no callback fires.
        if (builder == null) {
            return;
        }
        builder.encodedPath(METHOD_GET_REGION_LIST);


        get(builder.build(), METHOD_GET_REGION_LIST, null, false);
        Log.d(TAG, "renderServer " + builder);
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
                // A status such as 502 gives "/renderServer/regionList http request failed 502";
                // the unread response is then closed.
                mCallback.onFail(METHOD_GET_REGION_LIST + " http request failed " + response.code());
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
            // Unlike the Result-based requests, the entire body is the bean, so its code is read
            // from the bean and compared with Result.RESPONSE_OK.
            RenderServerBean result = ToJavaBean.toJavaBean(responseString,RenderServerBean.class);
            if (result.getCode() == Result.RESPONSE_OK) {
                if (mCallback != null) {
                    mCallback.onSuccess(result);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "parse response body failed." + responseString);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
        }
    }

    public interface Callback {
        void onSuccess(RenderServerBean result);

        void onFail(String message);
    }



}
