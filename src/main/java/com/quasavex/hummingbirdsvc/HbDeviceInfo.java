/*
 * Keeps one scanned device's name, MAC address and signal strength, and folds repeated sightings
 * of the same MAC into a running sum and count so the stored RSSI becomes their integer average.
 */
package com.quasavex.hummingbirdsvc;

import android.util.Log;

public class HbDeviceInfo {
    private String logTag = "HbDeviceInfo";
    private String deviceName;
    private String deviceMacAddress;
    private int deviceRssi;
    private int scanCount;
    private int sumDeviceRssi;

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public int getDeviceRssi() {
        return deviceRssi;
    }
    public int getScanCount() {
        return scanCount;
    }
    public int getSumDeviceRssi() {
        return sumDeviceRssi;
    }
    public void setDeviceMacAddress(String mac) {
        deviceMacAddress = mac;
    }
    public void setDeviceName(String name) {
        deviceName = name;
    }
    public void setDeviceRssi(int rssi) {
        deviceRssi = rssi;
    }
    public void setScanCount(int count) {
        scanCount = count;
    }
    public void setSumDeviceRssi(int sumdeviceRssi) {
        sumDeviceRssi = sumdeviceRssi;
    }

    // Update device data that exist already.
    public void updateExistDeviceRssi(HbDeviceInfo  bledeviceinfo) {
        // The argument must carry a non-null MAC; a different MAC leaves every field unchanged.
        if (!bledeviceinfo.getDeviceMacAddress().equals(this.deviceMacAddress)) {
            Log.w(logTag, "Not the same MAC address.");
            return;
        }

        // Example: count 2, sum -140, new reading -60 gives count 3, sum -200, RSSI -200/3 = -66
        // (integer division truncates).
        this.scanCount = this.scanCount + 1;
        this.sumDeviceRssi = this.sumDeviceRssi + bledeviceinfo.getDeviceRssi();

        // After the increment the count is zero only if it was -1, so this check keeps the
        // division from dividing by zero.
        if (this.scanCount != 0)
            this.deviceRssi = this.sumDeviceRssi / this.scanCount;
    }
}
