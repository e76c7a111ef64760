/*
 * Sends a client error report as a form POST to a fixed server path and turns the outcome into one
 * onSuccess or onFail call on an optional listener. dorequest builds and posts the request, and
 * the OkHttp callback methods onFailure and onResponse handle transport errors, non-2xx statuses
 * and the JSON reply.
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

public final class LogError extends Base {
  private static final String TAG = LogError.class.getSimpleName();
  private static final String LOG_ERROR = "/client/log/error";
  /**
   * May be null. Every use is guarded, so reports are still sent when no one is listening.
   */
  private Callback mCallback;

  public interface Callback {
    void onSuccess(String msg);

    void onFail(String msg);
  }

  public LogError(Callback callback) {
    mCallback = callback;
  }

  public void dorequest(String errorCode, String errorMsg, String params, String clientMac) {
    FormBody body = new FormBody.Builder()
            .add("errorCode", errorCode)
            .add("errorMsg", errorMsg)
            .add("params", params)
            .add("clientMac", clientMac)
            .build();
    HttpUrl.Builder builder = getServerUrl().getBuilder();
    // Replaces the whole path and keeps the host, port and query parameters.
    builder.encodedPath(LOG_ERROR);
    Request request = new Request.Builder()
            .url(builder.build())
            .post(body)
            .build();
    post(request);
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
    // A 500, for example, reports "/client/log/error http request failed 500". The body is never
    // read, so the response is closed here.
    if (!response.isSuccessful()) {
      if (mCallback != null) {
        mCallback.onFail(LOG_ERROR + " http request failed " + response.code());
      }
      response.close();
      return;
    }
    ResponseBody body = response.body();
    // With no body, no callback fires.
    if (body == null) {
      return;
    }
    final String raw = body.string();
    try {
      Result result = Result.fromJsonString(raw);
      // On success the server's message is passed on, not its result field.
      if (result.getCode() == Result.RESPONSE_OK) {
        if (mCallback != null) {
          mCallback.onSuccess(result.getMessage());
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
