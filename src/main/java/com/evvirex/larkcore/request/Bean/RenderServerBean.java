/*
 * Mirrors the reply's three top-level keys, code, message and result. The nested RegionResult
 * holds one region's id and name.
 */
package com.evvirex.larkcore.request.Bean;

import java.util.List;

/**
 * The whole region-list reply, filled through ToJavaBean: each entry of the result array becomes
 * a RegionResult.
 */
public class RenderServerBean {
    private int code;
    private String message;
    /**
     * Stays null until setResult is called.
     */
    private List<RegionResult> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<RegionResult> getResult() {
        return result;
    }

    public void setResult(List<RegionResult> result) {
        this.result = result;
    }

    /**
     * Static, so each entry can be created without an outer RenderServerBean, one for every
     * element of the result array.
     */
    public static class RegionResult {
        private String regionId;
        private String regionName;

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }
    }
}
