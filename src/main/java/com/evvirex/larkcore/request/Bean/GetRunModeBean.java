package com.evvirex.larkcore.request.Bean;

/**
 * The whole run-mode reply, filled through ToJavaBean. The result is the run mode as the server
 * sends it, a number or a text.
 */
public class GetRunModeBean {
    private int code;
    private String message;
    private Object result;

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

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
