/*
 * Fetches an image path from the configured server and decodes it into a Bitmap, reporting through
 * its own Callback. getBitmap stores the callback, drops a leading slash so the path joins the
 * server URL, and starts an async GET. The result arrives in the overridden onResponse or
 * onFailure on an OkHttp thread. Non-2xx responses and bodies that do not decode report onFail.
 */
package com.evvirex.larkcore.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BitmapLoader extends Base {
    private static String TAG = "StartLogo";

    /**
     * Paths are relative to the server root.
     */
    public static String IMAGE_START_LOGO = "/images/start_logo.png";
    public static String IMAGE_FOOTER_LOGO = "/images/footer.png";

    private String mAssetUrl = "";
    /**
     * Replaced on every getBitmap call, so the latest caller gets the result.
     */
    private Callback mCallback = null;

    public interface Callback {
        void onSuccess(Bitmap bitmap);
        void onFail(String err);
    }

    public BitmapLoader(String name) {
        super();
        mAssetUrl = name;
    }

    public BitmapLoader(String name, Callback cb) {
        super();
        mAssetUrl = name;
        mCallback = cb;
    }

    public void getBitmap(Callback cb) {
        mCallback = cb;
        HttpUrl.Builder builder = getServerUrl().getBuilder();
        if (builder != null) {
            // Example: "/images/start_logo.png" becomes "images/start_logo.png", so no empty
            // segment is added.
            builder.addEncodedPathSegments(mAssetUrl.replaceFirst("^/", ""));
            get(builder.build(), mAssetUrl, null, false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "call start appinfo failed." + e.getLocalizedMessage());
        if (mCallback != null) {
            mCallback.onFail(e.getMessage());
        }
    }

    @Override
    public void onResponse(Call call, Response rsp) throws IOException {
        if (mCallback == null) {
            Log.d(TAG, "start logo with out callback.");
            rsp.close();
            return;
        }

        if (!rsp.isSuccessful()) {
            mCallback.onFail("http request failed " + rsp.code());
            rsp.close();
            return;
        }

        ResponseBody body = rsp.body();
        // A null body gets no callback at all.
        if (body != null) {
            // Decoding runs on the OkHttp thread, and the callback fires on that same thread.
            Bitmap bp = BitmapFactory.decodeStream(body.byteStream());
            body.close();
            if (bp != null) {
                mCallback.onSuccess(bp);
            } else {
                mCallback.onFail("decode stream failed.");
            }
        }
    }
}
