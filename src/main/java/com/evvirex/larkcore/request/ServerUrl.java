/*
 * Holds the configured server address and turns it into an HttpUrl with either http or https.
 * getBuilder returns a fresh builder with the server's scheme, host and port plus a language query
 * parameter, and callers set the path on it.
 */
package com.evvirex.larkcore.request;

import com.evvirex.larkcore.CloudlarkManager;

import okhttp3.HttpUrl;

public class ServerUrl {
    public static final String LANGUAGE_CN = "zh-CN";
    public static final String LANGUAGE_EN = "en-US";
    private static final String PARAM_ACCEPT_LANGUAGE = "language";

    private HttpUrl mUrl = null;
    private boolean mUseSecurityProtocol = false;
    private String mServerAddr;

    public HttpUrl getUrl() {
        return mUrl;
    }

    public void setUseSecurityProtocol(boolean useSecurityProtocol) {
        if (mUrl != null) {
            // A port that is only the old scheme's default gives way to the new scheme's.
            updateServerAddr(useSecurityProtocol, mUrl.host()
                    + (mUrl.port() == HttpUrl.defaultPort(mUrl.scheme()) ? "" : ":" + mUrl.port()));
        } else {
            mUseSecurityProtocol = useSecurityProtocol;
        }
    }

    public boolean useSecurityProtocol() {
        return mUseSecurityProtocol;
    }

    public void updateServerAddr(String address) {
        updateServerAddr(false, address);
    }

    public void updateServerAddr(boolean useSecurityProtocol, String address) {
        mUseSecurityProtocol = useSecurityProtocol;
        mServerAddr = address;
        if (address == null) {
            mUrl = null;
        } else if (address.isEmpty()) {
            mUrl = null;
        } else if (address.contains("http://") || address.contains("https://")) {
            // If a scheme appears anywhere in the string, the address is parsed as is and the flag
            // follows that scheme. If parsing fails, mUrl is null and the flag stays as passed.
            mUrl = HttpUrl.parse(address);
            if (mUrl != null) {
                mUseSecurityProtocol = mUrl.isHttps();
            }
        } else {
            mUrl = HttpUrl.parse((mUseSecurityProtocol ? "https://" : "http://") + address);
        }
    }

    public String getServerAddr() {
        return mServerAddr;
    }

    public HttpUrl.Builder getBuilder() {
        if (mUrl == null) {
            return null;
        }
        String lang = LANGUAGE_CN;

        if(CloudlarkManager.get().isCurrentIsEn()){
            lang = LANGUAGE_EN;
        }

        // Only the scheme, host and port carry over, so any path or query in the configured
        // address is dropped.
        return new HttpUrl.Builder().scheme(mUrl.scheme())
                .host(mUrl.host())
                .port(mUrl.port())
                .addQueryParameter(PARAM_ACCEPT_LANGUAGE, lang);
    }
}
