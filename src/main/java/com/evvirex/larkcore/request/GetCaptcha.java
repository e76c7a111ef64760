/*
 * Requests a captcha from the server in one of two forms and hands it back with its captcha id.
 * getcaptcha stores the base64 flag and sends it as a query parameter. onResponse reads the
 * captchaId response header and uses the stored flag to choose between a JSON reply, passed on as
 * a string, and a raw body, passed on as bytes. DoLogin sends that id back in its captchaId
 * header.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public final class GetCaptcha  extends Base{
    private static final String METHOD_GET_CAPTCHA = "/captcha";
    private static final String TAG = GetCaptcha.class.getSimpleName();
    private Callback mCallback;
    /**
     * Read when the response arrives, not when the request is made, so a second getcaptcha call on
     * the same instance before the first answers changes how the first reply is parsed.
     */
    private String base64str = "";

    public  interface Callback {
        void onFail(String msg);
        void onSuccess(String code,String captchaid);
        void onSuccess(byte[] code,String captchaid);
    }

    public GetCaptcha( Callback cb) {
        this.mCallback = cb;

    }
    public void getcaptcha(String base64) {
        base64str = base64;
        HttpUrl.Builder builder = getServerUrl().getBuilder();

        if (builder != null) {
            builder.encodedPath(METHOD_GET_CAPTCHA)
                    .addQueryParameter("base64", base64);
            get(builder.build(), METHOD_GET_CAPTCHA, null, false);
            Log.d(TAG, "get captcha "+builder);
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
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                mCallback.onFail(METHOD_GET_CAPTCHA + " http request failed " + response.code());
            }
            response.close();
            return;
        }
        // Read before the body so both success paths pass the same id; it is null when the header
        // is absent.
        String captchaid = response.header("captchaId");

        // Only the exact text "1" selects the JSON path; any other value takes the raw-bytes
        // branch.
        if(base64str.equals("1"))
        {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            String responseBody = body.string();
            try {
                Result result = Result.fromJsonString(responseBody);
                if (result.getCode() == Result.RESPONSE_OK) {
                    // In this mode the captcha comes from the Result's message field, not from its
                    // result field.
                    String base = result.getMessage();
                    if (mCallback != null) {
                        mCallback.onSuccess(base,captchaid);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onFail(result.getMessage());
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "parse response body failed." + responseBody);
                if (mCallback != null) {
                    mCallback.onFail(e.getLocalizedMessage());
                }
                e.printStackTrace();
            }
        } else {
            if (mCallback != null) {
                // bytes() reads the whole body into memory, and no Result wrapper is parsed in
                // this branch.
                mCallback.onSuccess(response.body().bytes(),captchaid);
            }
        }
    }

}
