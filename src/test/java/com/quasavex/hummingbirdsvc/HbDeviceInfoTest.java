/*
 * Checks that HbDeviceInfo keeps a running RSSI mean over scans of the same MAC address and
 * ignores scans of another device.
 */
package com.quasavex.hummingbirdsvc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HbDeviceInfoTest {

    /**
     * Builds a scan result carrying only a MAC address and an RSSI.
     */
    private static HbDeviceInfo scan(String mac, int rssi) {
        HbDeviceInfo info = new HbDeviceInfo();
        info.setDeviceMacAddress(mac);
        info.setDeviceRssi(rssi);
        return info;
    }

    @Test
    public void rssiIsTheRunningMeanOfTheSameDevice() {
        HbDeviceInfo device = scan("AA:01", 0);
        // The starting scan is not counted. Two updates give a count of 2 and a sum of -60 + -61 =
        // -121.
        device.updateExistDeviceRssi(scan("AA:01", -60));
        device.updateExistDeviceRssi(scan("AA:01", -61));
        assertEquals(2, device.getScanCount());
        assertEquals(-60, device.getDeviceRssi());    // -121 / 2, truncated

        // A scan with a different MAC leaves the count and the sum unchanged.
        device.updateExistDeviceRssi(scan("BB:02", -10));
        assertEquals(2, device.getScanCount());
        assertEquals(-121, device.getSumDeviceRssi());
    }
}
