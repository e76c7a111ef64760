/*
 * Checks an authorization code against the credential search endpoint and hands the resulting
 * CredentialBean to a Callback given at construction. doget sends the code as a query parameter
 * through the inherited get. onResponse parses the body as a Result and, for an OK code, converts
 * its result field into the bean. A transport error, a non-2xx status, a parse error or a non-OK
 * code all end in onFail.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import com.evvirex.larkcore.request.Bean.CredentialBean;
import com.evvirex.larkcore.unit.ToJavaBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 验证授权码
 */
public final class GetCredential extends Base {

    private static final String TAG = GetCredential.class.getSimpleName();
    /**
     * 验证授权码
     */
    private static final String METHOD_GET_Credential = "/credential/search";
    private Callback mCallback;

    public GetCredential(Callback callback) {
        mCallback = callback;
    }

    public void doget(String authorization) {
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        // Without a base URL builder, nothing is sent and no callback fires.
        if (builder == null) {
            return;
        }
        builder.encodedPath(METHOD_GET_Credential)
                .addQueryParameter("authorization", authorization);

        get(builder.build(), METHOD_GET_Credential, null, false);
        // the URL carries the authorization code, so only the path is logged
        Log.d(TAG, "get captcha " + METHOD_GET_Credential);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // encodedPath() drops the query string, so the failure log shows no authorization code.
        Log.d(TAG, "on call:" + call.request().url().encodedPath() + " ;failure:" + e.getLocalizedMessage());
        if (mCallback != null) {
            mCallback.onFail(e.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            if (mCallback != null) {
                // A status such as 401 yields "/credential/search http request failed 401"; the
                // unread response is then closed.
                mCallback.onFail(METHOD_GET_Credential + " http request failed " + response.code());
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
                // The bean is built from the result field of the parsed response, not from the
                // message.
                CredentialBean credential = ToJavaBean.toJavaBean(result.getResult(),CredentialBean.class);

                if (mCallback != null) {
                    mCallback.onSuccess(credential);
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
        void onSuccess(CredentialBean credential);

        void onFail(String message);
    }



}
