/*
 * Sends a heartbeat GET for one client MAC and reports the outcome to a Callback given at
 * construction. dorequest builds the URL and hands it to the inherited get; onFailure and
 * onResponse then map a transport error, a non-2xx status, an unparsable body or a non-OK result
 * code to onFail, and an OK code to onSuccess.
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
 * 获取客户端心跳
 */
public final class GetClientHeartbeat extends Base {

    private static final String TAG = GetClientHeartbeat.class.getSimpleName();
    /**
     * 客户端心跳接口
     */
    private static final String Client_Heart_Beat = "/client/heartbeat";
    private Callback mCallback;

    public GetClientHeartbeat(Callback callback) {
        mCallback = callback;
    }

    public void dorequest(String clientMac) {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // With no base URL builder, nothing is sent and no callback ever fires.
        if (builder == null) {
            return;
        }
        builder.encodedPath(Client_Heart_Beat)
                .addQueryParameter("clientMac", clientMac);

        get(builder.build(), Client_Heart_Beat, null, false);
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
                // For a 503 the message reads "/client/heartbeat http request failed 503"; the
                // unread response is closed afterwards.
                mCallback.onFail(Client_Heart_Beat + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        // A missing body ends handling silently, with neither onSuccess nor onFail called.
        if (body == null) {
            return;
        }
        // string() reads and closes the body, so no separate close is needed on this path.
        String responseString = body.string();
        try {
            Result result = Result.fromJsonString(responseString);
            if (result.getCode() == Result.RESPONSE_OK) {
                if (mCallback != null) {
                    // Success passes the server's message text, not the result payload.
                    mCallback.onSuccess(result.getMessage());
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
        void onSuccess(String responsestring);

        void onFail(String message);
    }


}
