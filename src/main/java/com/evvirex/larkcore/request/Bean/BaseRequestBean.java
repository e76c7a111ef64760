/*
 * Serializable holder for an integer result, a text message and an integer code.
 */
package com.evvirex.larkcore.request.Bean;

import java.io.Serializable;

public class BaseRequestBean implements Serializable {
    private int result;
    private String message;
    private int code;
    public BaseRequestBean(){}
}
