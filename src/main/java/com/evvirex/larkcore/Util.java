package com.evvirex.larkcore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

public class Util {
    /**
     * The MD5 of appKey, secret and timestamp joined, as lower-case hex.
     */
    public static String getSignature(String appKey, String secret, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appKey + secret + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Names the app that the request comes from with the app key given to CloudlarkManager;
     * without one it adds nothing.
     */
    public static void useAppKey(HttpUrl.Builder builder) {
        String appKey = CloudlarkManager.get().getAppKey();
        if (appKey == null || appKey.isEmpty()) {
            return;
        }
        builder.addQueryParameter("appKey", appKey);
    }
}
