/*
 * Fetches a room code with a GET to a fixed server path and passes it to a Callback. getRoomCode
 * stores the listener and sends the request through the base class. onResponse reads the JSON
 * reply and calls onSuccess with its result, or with its message when the result is empty.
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
 * this class is get room code
 */
public class RoomCode extends Base {
    private static String TAG = RoomCode.class.getSimpleName();
    private static String METHOD = "/getRoomCode";
    private Callback mCallback;

    public interface Callback {
        void onSuccess(String orderId);

        void onFail(String msg);
    }


    /**
     * Leaves mCallback null. getRoomCode must then supply one, or every response is closed without
     * being read.
     */
    public RoomCode(){
    }

    public RoomCode(Callback callback) {
        mCallback = callback;
    }


    public void getRoomCode(Callback callback){
        Log.e("getRoomCode", "inside");
        // A null argument keeps the listener already held. Responses go to whatever mCallback
        // holds when they arrive, so a later call also redirects any earlier request still
        // pending.
        if (callback != null) {
            mCallback = callback;
        }
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // When the builder is null, nothing is sent and no callback fires.
        if (builder != null) {
            Log.e("getRoomCode", "builder");
            builder.encodedPath(METHOD);
            get(builder.build(), METHOD, null, false);
        }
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
        Log.e("getRoomCode", "onResponse");
        if (mCallback == null) {
            Log.d(TAG, "start logo with out callback.");
            response.close();
            return;
        }
        if (!response.isSuccessful()) {
            mCallback.onFail("http request failed " + response.code());
            response.close();
            return;
        }
        ResponseBody body = response.body();
        // An empty body ends the call without a callback.
        if (body == null) {
            return;
        }
        final String raw = body.string();
        try {
            Result result = Result.fromJsonString(raw);
            if (result.getCode() == Result.RESPONSE_OK) {
                if (mCallback != null) {
                    // Example: result "" with message "ok" calls onSuccess("ok"), while result
                    // "A12" calls onSuccess("A12").
                    if (result.getResult() != null && !result.getResult().equals("")) {
                        mCallback.onSuccess(result.getResult());
                    }else{
                        mCallback.onSuccess(result.getMessage());
                    }

                }
            } else if (mCallback != null) {
                mCallback.onFail(result.getMessage());
            }
        } catch (JSONException e) {
            Log.w(TAG, "parse response body failed." + raw);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }
}
