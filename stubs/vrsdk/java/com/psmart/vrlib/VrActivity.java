// Stand-in for the headset VR runtime SDK's VrActivity (a device's SDK, not rebuilt): only the
// handedness setting that the controller client reads, as the host side sets it.
package com.psmart.vrlib;

import android.content.Context;

public class VrActivity {
    private static int sHandness = 0;

    /**
     * The headset's handedness setting: 0 right hand, 1 left hand.
     */
    public static int getPvrHandness(Context context) {
        return sHandness;
    }

    /** Host side: the handedness the headset's settings hold. */
    public static void setPvrHandness(int handness) {
        sHandness = handness;
    }
}
