/*
 * Posts the client's MAC as the form field clientMac to /client/offline and reports the outcome
 * through its Callback. The URL path is replaced outright, and the request is enqueued with
 * Base.post(Request), so results reach this class's overrides on an OkHttp thread. A 2xx body is
 * parsed as a Result: code RESPONSE_OK passes getResult to onSuccess, any other code passes
 * getMessage to onFail, and a body that fails to parse reports the JSON error.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

final public class ClientOffline extends Base {
    private static final String TAG = ClientOffline.class.getSimpleName();
    public interface Callback {
        void onSuccess(String result);
        void onFail(String err);
    }

    private final static String Client_Offline = "/client/offline";
    private Callback mCallback;

    public ClientOffline(Callback callback) {
        mCallback = callback;
    }

    public void dorequest(String clientMac) {
        FormBody formBody = new FormBody.Builder()
                .add("clientMac", clientMac)
                .build();

        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // encodedPath replaces the whole path, unlike the addEncodedPathSegments used elsewhere in
        // Base.
        builder.encodedPath(Client_Offline);
        Request request = new Request.Builder()
                .url(builder.build())
                .post(formBody)
                .build();
        post(request);
        // Builds the URL a second time, only for logging.
        Log.e("URL", String.valueOf(builder.build()));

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
        // The status code is put into the message; the body is never read.
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                mCallback.onFail(Client_Offline + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        // A successful response with no body calls neither callback method.
        if (body == null) return;

        // string() reads the whole body and closes it.
        String bodyStr = body.string();
        try {
            Result result = Result.fromJsonString(bodyStr);
            // A parsed body with a non-OK code is still a failure for callers.
            if (result.getCode() == Result.RESPONSE_OK) {
                String value = result.getResult();
                if (mCallback != null) {
                    mCallback.onSuccess(value);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e) {
            // The raw body is logged to help diagnose responses that are not JSON.
            Log.w(TAG, "parse response body failed." + bodyStr);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }
}
