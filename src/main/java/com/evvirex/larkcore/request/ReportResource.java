/*
 * Posts a snapshot of device resources to a fixed server path as an eleven-field form, then
 * reports the outcome to an optional Callback. The snapshot covers memory, storage, SD card and
 * three battery readings, plus the client's MAC and brand. dorequest builds and posts the request.
 * onFailure and onResponse handle transport errors, non-2xx statuses and the JSON reply, and each
 * makes at most one callback.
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

public final class ReportResource extends Base {
  private static final String TAG = ReportResource.class.getSimpleName();
  private static final String CLIENT_REPORT_RESOURCE = "/client/reportResource";
  private Callback mCallback;

  public interface Callback {
    void onSuccess(String msg);

    void onFail(String msg);
  }

  public ReportResource(Callback callback) {
    mCallback = callback;
  }

  /**
   * Each value is sent exactly as given, with no formatting or unit conversion, so the caller
   * chooses the units.
   */
  public void dorequest(String clientMac, String clientBrand, String memTotal, String memUsed,
                        String diskTotal, String diskUsed, String sdTotal, String sdUsed, String batteryHead,
                        String batteryHandLeft, String batteryHandRight) {
    FormBody body = new FormBody.Builder()
            .add("clientMac", clientMac)
            .add("clientBrand", clientBrand)
            .add("memTotal", memTotal)
            .add("memUsed", memUsed)
            .add("diskTotal", diskTotal)
            .add("diskUsed", diskUsed)
            .add("sdTotal", sdTotal)
            .add("sdUsed", sdUsed)
            .add("batteryHead", batteryHead)
            .add("batteryHandLeft", batteryHandLeft)
            .add("batteryHandRight", batteryHandRight)
            .build();
    HttpUrl.Builder builder = getServerUrl().getBuilder();
    // Replaces the builder's path and keeps the host, port and query parameters.
    builder.encodedPath(CLIENT_REPORT_RESOURCE);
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
    // A non-2xx status, for example 404, gives "/client/reportResource http request failed 404".
    // The response is closed here because its body is never read.
    if (!response.isSuccessful()) {
      if (mCallback != null) {
        mCallback.onFail(CLIENT_REPORT_RESOURCE + " http request failed " + response.code());
      }
      response.close();
      return;
    }
    ResponseBody body = response.body();
    // An empty body ends the call without any callback.
    if (body == null) {
      return;
    }
    final String raw = body.string();
    try {
      Result result = Result.fromJsonString(raw);
      if (result.getCode() == Result.RESPONSE_OK) {
        // On success the reply's result field is passed on, rather than its message.
        String msg = result.getResult();
        if (mCallback != null) {
          mCallback.onSuccess(msg);
        }
      } else if (mCallback != null) {
        mCallback.onFail(result.getMessage());
      }
    } catch (JSONException e) {
      // Malformed JSON is logged together with the raw body and reported through onFail with the
      // parser's message.
      Log.w(TAG, "parse response body failed." + raw);
      if (mCallback != null) {
        mCallback.onFail(e.getLocalizedMessage());
      }
      e.printStackTrace();
    }
  }
}
