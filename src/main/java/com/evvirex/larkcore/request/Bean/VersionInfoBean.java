package com.evvirex.larkcore.request.Bean;

/**
 * The newest client version, filled through ToJavaBean from the reply's message.
 */
public class VersionInfoBean {
    private String version;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
