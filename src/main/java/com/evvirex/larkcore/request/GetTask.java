/*
 * Looks up one task by id and returns its raw result string to a Callback given at construction.
 * dorequest sends the id as a query parameter through the inherited get. onResponse parses the
 * body as a Result and calls onSuccess with the unparsed result field for an OK code. A transport
 * error, a non-2xx status, a parse error or any other code ends in onFail.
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
 * 获取任务信息
 */
public final class GetTask extends Base {

    private static final String TAG = GetTask.class.getSimpleName();
    /**
     * 任务信息接口
     */
    private static final String METHOD_GET_TASK = "/taskInfo/getTask";
    private Callback mCallback;

    public GetTask(Callback callback) {
        mCallback = callback;
    }

    public void dorequest(String taskId) {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // Without a base URL builder, nothing is sent and no callback fires.
        if (builder == null) {
            return;
        }
        builder.encodedPath(METHOD_GET_TASK)
                .addQueryParameter("taskId", taskId);

        get(builder.build(), METHOD_GET_TASK, null, false);
        Log.d(TAG, "get task " + builder);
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
                // A status such as 404 gives "/taskInfo/getTask http request failed 404"; the
                // unread response is then closed.
                mCallback.onFail(METHOD_GET_TASK + " http request failed " + response.code());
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
                // The result field is passed on as a string, so the listener must parse the task
                // details itself.
                String taskInfo = result.getResult();
                if (mCallback != null) {
                    mCallback.onSuccess(taskInfo);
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
        void onSuccess(String taskInfo);

        void onFail(String message);
    }



}
