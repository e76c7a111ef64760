/*
 * Keeps one OkHttp WebSocket open to a proxy endpoint on the server set in Base and passes its
 * events to a SocketChannelObserver. connect closes any earlier socket and builds a ws or wss URL
 * from the client id and type. Its listener sets mIsConnected once the handshake completes. Text
 * frames are proxy status codes: "200" fires the observer's onOpen, "500" an error, and "1000" a
 * keep-alive reply. Binary frames go to the observer as byte arrays. mLock guards the socket
 * reference and sends, and close or failure callbacks from a socket that connect has replaced are
 * ignored.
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

public class WebSocketProxyChannel extends SocketChannelBase {

    private static final String TAG = WebSocketProxyChannel.class.getSimpleName();

    /**
     * Path segment placed right after host:port, before the client id and type.
     */
    private static final String PROXY_PATH = "websocket";

    /**
     * The current socket: null before connect, after close, and after its own onClosed or
     * onFailure; each connect replaces it.
     */
    private WebSocket mWebSocket;
    private String mWebSocketUrl = "";
    private OkHttpClient mClient;
    /**
     * Set by the listener's onOpen and cleared on closing, closed or failure of the current
     * socket; while it is false every send is dropped.
     */
    private boolean mIsConnected = false;
    /**
     * Serialises socket swaps and sends between caller threads and the OkHttp listener thread.
     */
    private final Object mLock = new Object();

    WebSocketProxyChannel(SocketChannelObserver observer) {
        super(observer);
    }

    @Override
    void connect(String clientId, String cmd, int type) {
        synchronized (mLock) {
            if (mWebSocket != null) {
                // Code 1000 is a normal closure; callbacks that arrive later from this old socket
                // fail the identity checks in the listener.
                mWebSocket.close(1000,null);
            }
            mWebSocketUrl = (Base.getServerUrl().useSecurityProtocol() ? "wss://" : "ws://") +
                    Base.getServerUrl().getUrl().host() + ":" + Base.getServerUrl().getUrl().port() +
                    "/" +PROXY_PATH + "/" + clientId  + "/" + type;

            // A new client is built on every connect.
            mClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(mWebSocketUrl).build();
            Log.d(TAG, "connect to " + mWebSocketUrl);
            // Returns at once; the handshake runs in the background, and sends stay dropped until
            // the listener's onOpen.
            mWebSocket = mClient.newWebSocket(request, mWebSocketListener);
        }
    }

    @Override
    void close() {
        synchronized (mLock) {
            if (mWebSocket != null) {
                // Because the field is cleared here, this socket's later onClosed passes the null
                // check and still notifies the observer.
                mWebSocket.close(1000,null);
                mWebSocket = null;
            }
        }
    }

    @Override
    void sendKeepAlive() {
        // The same text "1000" is treated as a pong when it comes back in onProxyMessage.
        send("1000");
    }

    @Override
    void send(ByteString msg) {
        synchronized (mLock) {
            // Frames sent before the handshake or after closing begins are discarded, not queued.
            if (mWebSocket != null && mIsConnected) {
                mWebSocket.send(msg);
            }
        }
    }

    @Override
    void send(String msg) {
        synchronized (mLock) {
            if (mWebSocket != null && mIsConnected) {
                mWebSocket.send(msg);
            }
        }
    }

    @Override
    void send(byte[] msg) {
        try {
            // Any exception from wrapping or sending is printed and not rethrown to the caller.
            send(ByteString.of(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    boolean isConnected() {
        // Read without mLock, so a caller may see a value that is changing at that moment.
        return mIsConnected;
    }

    /**
     * Text frames carry proxy status codes only; application data travels in binary frames.
     */
    private void onProxyMessage(String msg) {
        // The observer's onOpen comes from this proxy reply, not from the transport handshake.
        if ("200".equals(msg)) {
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onOpen();
            }
        } else if ("500".equals(msg)) {
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onError("[ERROR] 203; WebSocket Proxy Error 500 MSG.");
            }
        } else if ("1000".equals(msg)) {
            // pong
        } else {
            Log.v(TAG, "GOT unknown msg from proxy channel " + msg);
        }
    }

    private void onMessage(ByteString msg){
        if (mSocketChannelObserver != null) {
            mSocketChannelObserver.onMessage(msg.toByteArray());
        }
    }

    /**
     * All callbacks run on OkHttp's threads, not the caller's.
     */
    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            super.onOpen(ws, response);
            Log.d(TAG, "on ws open");
            // Not checked against mWebSocket, unlike the close and failure paths.
            mIsConnected = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            onProxyMessage(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            WebSocketProxyChannel.this.onMessage(bytes);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            super.onClosing(ws, code, reason);
            Log.d(TAG, "onClosing " + code);
            // The socket reference is kept until onClosed, but sends already stop here. A
            // socket that connect has replaced no longer speaks for the channel.
            synchronized (mLock) {
                if (mWebSocket == null || mWebSocket == ws) {
                    mIsConnected = false;
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Log.d(TAG, "onClosed " + code);
            synchronized (mLock) {
                // A stale socket's closure leaves the current socket's state and the observer
                // untouched.
                if (mWebSocket != null && mWebSocket != webSocket) {
                    return;
                }
                mIsConnected = false;
                mWebSocket = null;
            }
            // The observer is called outside mLock, so its handler can call back into connect or
            // send without holding the lock.
            if (mSocketChannelObserver != null) {
                mSocketChannelObserver.onClose();
            }
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            super.onFailure(ws, t, response);
            Log.d(TAG, "onFailure " + t);
            synchronized (mLock) {
                // Same stale-socket check as onClosed, so a replaced socket's failure reports
                // nothing.
                if (mWebSocket != null && mWebSocket != ws) {
                    return;
                }
                mIsConnected = false;
                mWebSocket = null;
            }
            if (mSocketChannelObserver != null) {
                // The message may be null for throwables that carry no text.
                mSocketChannelObserver.onError(t.getLocalizedMessage());
            }
        }

    };
}
