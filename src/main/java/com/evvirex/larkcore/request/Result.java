package com.evvirex.larkcore.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web server's reply: {"code": ..., "message": ..., "result": ...}.
 */
public class Result {
    public static final int RESPONSE_OK = 200;

    private int code;
    private String message;
    private String result;

    /**
     * Throws when the text is not a JSON object or has no numeric code.
     */
    public static Result fromJsonString(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        Result r = new Result();
        r.code = j.getInt("code");
        r.message = j.optString("message");
        Object value = j.opt("result");
        // An object or array is kept as its JSON text, a string as itself.
        r.result = (value == null || value == JSONObject.NULL) ? "" : value.toString();
        return r;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
