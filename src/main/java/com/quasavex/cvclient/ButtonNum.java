/*
 * Lists the nine buttons a caller can ask about, in declaration order.
 */
package com.quasavex.cvclient;

/**
 * The buttons CVController.getButtonState reports.
 */
public enum ButtonNum {
    home,
    app,
    click,
    volumeUp,
    volumeDown,
    buttonAX,
    buttonBY,
    buttonLG,
    buttonRG
}
