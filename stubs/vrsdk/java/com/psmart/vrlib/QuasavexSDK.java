// Stand-in for the headset VR runtime SDK (a device's SDK, not rebuilt): the head pose as the host
// side sets it, the controller poses handed to it, and a plain arm model for 3DoF controllers.
package com.psmart.vrlib;

public class QuasavexSDK {
    /** Head pose: orientation x, y, z, w and position x, y, z. */
    private static final float[] sHeadPose = {0, 0, 0, 1, 0, 0, 0};
    private static float sTrackingOriginPy = 0;
    /** Per controller: pose x, y, z, w, px, py, pz, then connected (1 or 0) and the buttons. */
    private static final float[][] sReinPositions = new float[2][9];

    // the arm model's input and its joints, each an orientation and a position
    private static final float[] sOrientation = {0, 0, 0, 1};
    private static int sHandness;
    private static final float[] sArmParameter = new float[3];
    private static final float[][] sJointPositions = new float[4][3];
    private static final int POINTER = 0, WRIST = 1, ELBOW = 2, SHOULDER = 3;

    /** The head pose, a fresh copy each call. */
    public static float[] GetMainSensor() {
        synchronized (sHeadPose) {
            return sHeadPose.clone();
        }
    }

    /** Host side: the pose the headset's sensor reports. */
    public static void setMainSensor(float x, float y, float z, float w, float px, float py, float pz) {
        synchronized (sHeadPose) {
            System.arraycopy(new float[] {x, y, z, w, px, py, pz}, 0, sHeadPose, 0, 7);
        }
    }

    /** Re-centres the head sensor: the orientation when resetRotation is 1, the position when resetPosition is 1. */
    public static void resetSensorWithOption(int sensorIndex, int resetRotation, int resetPosition) {
        synchronized (sHeadPose) {
            if (resetRotation == 1) {
                System.arraycopy(new float[] {0, 0, 0, 1}, 0, sHeadPose, 0, 4);
            }
            if (resetPosition == 1) {
                System.arraycopy(new float[] {0, 0, 0}, 0, sHeadPose, 4, 3);
            }
        }
    }

    public static void setReinPosition(float x, float y, float z, float w, float px, float py, float pz,
                                       int serialNum, boolean connected, int buttons) {
        synchronized (sReinPositions) {
            sReinPositions[serialNum] = new float[] {x, y, z, w, px, py, pz, connected ? 1 : 0, buttons};
        }
    }

    /** Host side: what setReinPosition last kept for a controller. */
    public static float[] getReinPosition(int serialNum) {
        synchronized (sReinPositions) {
            return sReinPositions[serialNum].clone();
        }
    }

    public static void setControllerData(float[] orientation, float[] acc, float[] agl, int[] keyEvents) {
        System.arraycopy(orientation, 0, sOrientation, 0, 4);
    }

    /** handness 0 is the right hand, 1 the left; x, y and z move the elbow, in centimetres. */
    public static void setArmModelParameter(int handness, int gazeType, float x, float y, float z) {
        sHandness = handness;
        sArmParameter[0] = x;
        sArmParameter[1] = y;
        sArmParameter[2] = z;
    }

    /**
     * The shoulder sits beside the head on the controller's side, the elbow below it, moved by
     * the arm parameters; the forearm and the pointer follow the controller's orientation.
     */
    public static void calcArmModelParameters() {
        float side = sHandness == 1 ? -1 : 1;
        sJointPositions[SHOULDER] = new float[] {0.15f * side, -0.15f, 0};
        sJointPositions[ELBOW] = new float[] {0.2f * side + sArmParameter[0] / 100,
                -0.45f + sArmParameter[1] / 100, sArmParameter[2] / 100};
        sJointPositions[WRIST] = add(sJointPositions[ELBOW], rotate(sOrientation, 0, 0, -0.25f));
        sJointPositions[POINTER] = add(sJointPositions[WRIST], rotate(sOrientation, 0, 0, -0.05f));
    }

    public static void getPointerPose(float[] orientation, float[] position) {
        getPose(POINTER, orientation, position);
    }

    public static void getWristPose(float[] orientation, float[] position) {
        getPose(WRIST, orientation, position);
    }

    public static void getElbowPose(float[] orientation, float[] position) {
        getPose(ELBOW, orientation, position);
    }

    public static void getShoulderPose(float[] orientation, float[] position) {
        getPose(SHOULDER, orientation, position);
    }

    /** The height of the 3DoF tracking origin above the neck. */
    public static float getUE3DofTrackingOriginPy() {
        return sTrackingOriginPy;
    }

    /** Host side: the 3DoF tracking origin's height. */
    public static void setUE3DofTrackingOriginPy(float py) {
        sTrackingOriginPy = py;
    }

    private static void getPose(int joint, float[] orientation, float[] position) {
        System.arraycopy(sOrientation, 0, orientation, 0, 4);
        System.arraycopy(sJointPositions[joint], 0, position, 0, 3);
    }

    private static float[] add(float[] a, float[] b) {
        return new float[] {a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    // v + 2w(q x v) + 2 q x (q x v), for the unit quaternion q = (x, y, z, w)
    private static float[] rotate(float[] q, float vx, float vy, float vz) {
        float tx = 2 * (q[1] * vz - q[2] * vy);
        float ty = 2 * (q[2] * vx - q[0] * vz);
        float tz = 2 * (q[0] * vy - q[1] * vx);
        return new float[] {vx + q[3] * tx + (q[1] * tz - q[2] * ty),
                vy + q[3] * ty + (q[2] * tx - q[0] * tz),
                vz + q[3] * tz + (q[0] * ty - q[1] * tx)};
    }
}
