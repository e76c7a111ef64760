package com.evvirex.larkcore.unit;

import android.os.Build;

public class EquipmentUtil {
    /**
     * The device model, e.g. "Pixel 8".
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
