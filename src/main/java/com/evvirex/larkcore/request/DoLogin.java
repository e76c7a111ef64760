/*
 * Sends a login form to the server and reports the outcome through Callback. dorequest posts the
 * login id, password and captcha text, and puts the captcha id in a captchaId header; GetCaptcha
 * reads that id from a response header of the same name. Base's post sends the request, and the
 * reply arrives in onFailure or onResponse, where Result unwraps it and its result JSON becomes a
 * LoginBean.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.request.Bean.LoginBean;
import com.evvirex.larkcore.unit.ToJavaBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public final class DoLogin  extends Base{
    private static final String DO_LOGIN = "/doLogin";
    private static final String TAG = DoLogin.class.getSimpleName();
    /**
     * Set once in the constructor; every outcome is guarded by a null check, so a null callback
     * silences all results.
     */
    private Callback mCallback;

    public  interface Callback {
        void onFail(String msg);
        void onSuccess(LoginBean loginBean);
    }

    public DoLogin( Callback cb) {
        this.mCallback = cb;

    }
    public void dorequest(String loginId,String password,String captcha,String captchaId){
        Log.e("dologin",captcha+"_"+captchaId);
        FormBody body = new FormBody.Builder()
                .add("loginId", loginId)
                .add("password", password)
                .add("captcha",captcha)
                .build();
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // encodedPath replaces the whole path of the server URL, so any path already on it gives
        // way to /doLogin.
        builder.encodedPath(DO_LOGIN);
        Request request = new Request.Builder()
                .addHeader("captchaId",captchaId)
                .addHeader("Connection","close")
                .url(builder.build())
                .post(body)
                .build();
        post(request);
        Log.e("URL",String.valueOf(builder.build()));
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
        // A non-2xx status is reported with its code, e.g. "/doLogin http request failed 500", and
        // the response is closed because its body is never read.
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                mCallback.onFail(DO_LOGIN + " http request failed " + response.code());
            }
            response.close();
            return;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return;
        }
        String responseBody = body.string();
        try {
            Result result = Result.fromJsonString(responseBody);
            // An HTTP 200 can still carry an application error; only Result.RESPONSE_OK counts as
            // a login, and any other code forwards the server's message.
            if (result.getCode() == Result.RESPONSE_OK) {
                String resultJson = result.getResult();
                if (mCallback != null) {
                    mCallback.onSuccess(ToJavaBean.toJavaBean(resultJson, LoginBean.class));
                }
            } else {
                if (mCallback != null) {
                    mCallback.onFail(result.getMessage());
                }
            }
        } catch (JSONException e){
            Log.w(TAG, "parse response body failed." + responseBody);
            if (mCallback != null) {
                mCallback.onFail(e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }
}
