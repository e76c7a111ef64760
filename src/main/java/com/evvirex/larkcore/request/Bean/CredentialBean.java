/*
 * Text holder for remaining minutes, an mId, a type name and a version, each reached through a
 * getter and a setter.
 */
package com.evvirex.larkcore.request.Bean;

public class CredentialBean {
    private String remainMinutes;
    private String mId;
    private String snTypeName;
    //获取版本号
    private String version;

    public String getRemainMinutes() {
        return remainMinutes;
    }

    public void setRemainMinutes(String remainMinutes) {
        this.remainMinutes = remainMinutes;
    }


    public String getMId() {
        return mId;
    }

    /**
     * ToJavaBean maps this setter to the JSON key "mId" and passes the parsed value unchanged, so
     * the JSON value must be a string.
     */
    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getSnTypeName() {
        return snTypeName;
    }

    public void setSnTypeName(String snTypeName) {
        this.snTypeName = snTypeName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
