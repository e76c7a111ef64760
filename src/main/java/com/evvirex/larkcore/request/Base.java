/*
 * Base for HTTP calls to the configured server. It holds a process-wide ServerUrl and a
 * per-instance OkHttp client limited to 8 concurrent requests. The get and post overloads append a
 * path to the server URL, build a request tagged with that path and marked Connection: close, and
 * then either run it on the caller's thread or enqueue it. With no callback given, the instance
 * itself receives the result, so subclasses override onResponse and onFailure. After releaseUrl
 * the path-based calls do nothing until getServerUrl creates a fresh ServerUrl.
 */
package com.evvirex.larkcore.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Base implements Callback{
    private static String TAG = "RequestBase";

    private OkHttpClient mClient;
    /**
     * Shared by every subclass and by the WebSocket channel, which reads its host, port and
     * scheme.
     */
    private static ServerUrl sServerUrl = new ServerUrl();

    public static void setUseSecurityProtocol(boolean use) {
        getServerUrl().setUseSecurityProtocol(use);
    }

    public static void setServerAddr(boolean https, String addr){
        getServerUrl().updateServerAddr(https, addr);
    }

    public static void setServerAddr(String info) {
        getServerUrl().updateServerAddr(info);
    }

    public static ServerUrl getServerUrl(){
        if (sServerUrl == null) {
            // A recreated instance uses the default constructor, so any address set earlier is
            // gone.
            sServerUrl = new ServerUrl();
        }
        return sServerUrl;
    }

    public static void releaseUrl() {
        // The path-based get and post read this field directly and return silently while it is
        // null.
        sServerUrl = null;
    }

    public Base(){
        // Each instance gets its own client, dispatcher and connection pool.
        mClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .build();

        // Requests beyond 8 wait in this client's dispatcher queue.
        mClient.dispatcher().setMaxRequestsPerHost(8);
        mClient.dispatcher().setMaxRequests(8);
    }


    protected void get(String path) {
        get(path, null, false);
    }

    protected void get(String path, boolean sync) {
        get(path, null, sync);
    }

    protected void get(String path, Callback callback, boolean sync) {
        // No request and no callback when the URL was released.
        if (sServerUrl == null) {
            return ;
        }
        HttpUrl.Builder builder = sServerUrl.getBuilder();
        if (builder != null) {
            // The path is split on '/' and added without further encoding, e.g. "a/b" becomes two
            // segments after any path the builder already has.
            builder.addEncodedPathSegments(path);
            get(builder.build(), path, callback, sync);
        }
    }

    protected void get(HttpUrl url, String tag, Callback callback, boolean sync) {
        if (url == null) {
            Log.d(TAG, "server addr is empty");
            return;
        }
        Request req;
        // Builder errors such as a malformed URL are logged, and the callback is never called.
        try {
            req = new Request.Builder()
                    .addHeader("Connection", "close")
                    .url(url)
                    .get()
                    .tag(tag)
                    .build();
        } catch (Exception e) {
            Log.d(TAG, url.toString() + " request fialed:" + e.getMessage());
            return;
        }

        Call call = mClient.newCall(req);
        if (callback == null) {
            callback = this;
        }
        // Sync mode blocks the calling thread; the Response goes straight to the callback, which
        // must close it.
        if (sync) {
            try {
                Response rsp = call.execute();
                callback.onResponse(call, rsp);
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException becomes onFailure; other exceptions from the call propagate to
                // the caller.
                callback.onFailure(call, e);
            }
        } else {
            // Async results arrive on a dispatcher thread.
            call.enqueue(callback);
        }
    }

    protected void post(String path, FormBody body) {
        post(path, body, null, false);
    }

    protected void post(String path, FormBody body, boolean sync) {
        post(path, body, null, sync);
    }

    protected void post(String path, FormBody body, Callback callback, boolean sync) {

        if (sServerUrl == null) {
            return ;
        }
        HttpUrl.Builder builder = sServerUrl.getBuilder();
        if (builder != null) {
            // Same path handling as get.
            builder.addEncodedPathSegments(path);
            post(builder.build(), body, path, callback, sync);
        }
    }

    protected void post(HttpUrl url, FormBody body, String tag, Callback callback, boolean sync) {
        if (url == null) {
            Log.d(TAG, "server addr is empty");
            return;
        }
        Request req;
        try {
            req = new Request.Builder()
                    .addHeader("Connection", "close")
                    .url(url)
                    .post(body)
                    .tag(tag)
                    .build();
        } catch (Exception e) {
            Log.d(TAG, url.toString() + " request fialed:" + e.getMessage());
            return;
        }

        Call call = mClient.newCall(req);
        if (callback == null) {
            callback = this;
        }
        if (sync) {
            try {
                Response rsp = call.execute();
                callback.onResponse(call, rsp);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(call, e);
            }
        } else {
            call.enqueue(callback);
        }
    }

    protected void post(Request request) {
        // Skips the server and tag handling: the request goes out as built, and results reach this
        // instance's overrides.
        mClient.newCall(request).enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Requests built without a tag, as in post(Request), log "null".
        String tag = (String) call.request().tag();
        Log.w(TAG,"call: " + tag + ";failure.");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

    }
}
