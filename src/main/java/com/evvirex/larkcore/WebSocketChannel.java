/*
 * Keeps one OkHttp WebSocket to the app server at a time and reports its open, close, failure and
 * every text or binary frame to the observer held by the base class. connect, close and send hold
 * mLock while they use mWebSocket. The listener's callbacks arrive on OkHttp's threads and take
 * the same lock, so they can ignore a socket that connect has already replaced. mIsConnected is
 * set by those callbacks, and send drops frames until onOpen has fired.
 */
package com.evvirex.larkcore;

import android.util.Log;

import com.evvirex.larkcore.request.Base;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Direct channel to the app server: text and binary frames both go to the observer.
 */
public class WebSocketChannel extends SocketChannelBase {

    private static final String TAG = WebSocketChannel.class.getSimpleName();

    /**
     * The current socket, or null once closed or failed; every access to it is made under mLock.
     */
    private WebSocket mWebSocket;
    private OkHttpClient mClient;
    private boolean mIsConnected = false;
    private final Object mLock = new Object();

    WebSocketChannel(SocketChannelObserver observer) {
        super(observer);
    }

    @Override
    void connect(String host, String cmd, int port) {
        // Same locking as WebSocketProxyChannel: any previous socket is closed first.
        synchronized (mLock) {
            if (mWebSocket != null) {
                mWebSocket.close(1000, null);
            }
            // The scheme follows Base's server URL: wss when it uses the secure protocol, ws
            // otherwise.
            String url = (Base.getServerUrl().useSecurityProtocol() ? "wss://" : "ws://") + host + ":" + port;
            mClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(url).build();
            Log.d(TAG, "connect to " + url);
            // Returns at once; the socket counts as connected only when onOpen sets mIsConnected.
            mWebSocket = mClient.newWebSocket(request, mWebSocketListener);
        }
    }

    @Override
    void close() {
        synchronized (mLock) {
            if (mWebSocket != null) {
                mWebSocket.close(1000, null);
                // Clearing the field lets this socket's later onClosed pass the check there and
                // report onClose.
                mWebSocket = null;
            }
        }
    }

    @Override
    void send(byte[] msg) {
        synchronized (mLock) {
            // Frames sent before onOpen or after a close are dropped without notice.
            if (mWebSocket != null && mIsConnected) {
                mWebSocket.send(ByteString.of(msg));
            }
        }
    }

    @Override
    boolean isConnected() {
        return mIsConnected;
    }

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            Log.d(TAG, "on ws open");
            mIsConnected = true;
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onOpen();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onMessage(bytes.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            Log.d(TAG, "onClosing " + code);
            // A socket that connect has replaced no longer speaks for the channel.
            synchronized (mLock) {
                if (mWebSocket == null || mWebSocket == ws) {
                    mIsConnected = false;
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed " + code);
            synchronized (mLock) {
                // A replaced socket's close is ignored; the current socket, or any socket once
                // close has cleared the field, ends the connection.
                if (mWebSocket != null && mWebSocket != webSocket) {
                    return;
                }
                mIsConnected = false;
                mWebSocket = null;
            }
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onClose();
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            Log.d(TAG, "onFailure " + t);
            synchronized (mLock) {
                // Same filter as onClosed; the observer gets the throwable's localized message,
                // which may be null.
                if (mWebSocket != null && mWebSocket != ws) {
                    return;
                }
                mIsConnected = false;
                mWebSocket = null;
            }
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onError(t.getLocalizedMessage());
            }
        }
    };
}
