/*
 * Tracks the input and pose of one controller identified by serialNum. updateConnectState pulls
 * device type, connection state and tracking ability from ControllerClient, and updateData, called
 * repeatedly, reads sensor state, key events, acceleration and angular velocity. From these it
 * turns home and volume presses into launcher, sensor-reset and volume actions. It then computes
 * orientation and position either directly from the controller sensor or through the SDK arm
 * model. The button and trigger getters report defaults while disconnected, getDataPredict returns
 * a predicted pose and switches off the sensor query in updateData, and set2sdk pushes the fixed
 * pose and button flags to the SDK.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.psmart.vrlib.QuasavexSDK;

public class CVController {
    /**
     * Compared with the value from ControllerClient.getControllerConnectionState; any other value
     * counts as neither.
     */
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 0;
    private final String logTag = "CVController";
    /**
     * The button fields below hold the state from the latest updateData call; the A/X, B/Y and
     * grip fields change only when the device type is CV2_TYPE.
     */
    private boolean appPressed;
    private float[] acc;
    private float[] agl;
    private int batteryLevel;
    private boolean buttonAXPressed;
    private boolean buttonBYPressed;
    private boolean buttonLGPressed;
    private boolean buttonRGPressed;
    private boolean clickPressed;
    private Context context;
    private int[] cv2KeyEvents;
    // long press for 500ms
    private final long homeHoldTimeout = 500;

    public boolean autoUpdate = true;
    /**
     * Counted in updateData calls, not milliseconds, so the repeat rate of a held volume key
     * depends on how often updateData runs.
     */
    private final int volumeRepeatThreshold = 10;
    private int volumeUpCount = 0;
    private int volumeDownCount = 0;
    /**
     * updateTime of the last home press or release edge; checkHomeButton measures hold length from
     * it.
     */
    private long homeEventTime = 0;
    private long updateTime = 0;

    private boolean enableHomeKey;

    // controller Arm Model Data
    private int gazeType = 1;
    private int handness;
    /**
     * Passed to QuasavexSDK.setArmModelParameter on every arm-model update in updateData.
     */
    private float armModelParmX = 0.0f;
    private float armModelParmY = 0.0f;
    private float armModelParmZ = 15.0f;
    // arm joint, default, 0 POINTER POSE
    // 1, WRIST JOINT, 2 ELBOW JOINT, 3 SHOULDER JOINT
    private int armJoint = 0;
    protected int ability;
    /**
     * Seven values: rotation x, y, z, w then position x, y, z, the position in units that
     * updateData divides by 1000.
     */
    private float[] controllerSensorState;
    private int deviceType;
    private int[] keyEvents;
    protected int serialNum;
    /**
     * Starts disconnected, so updateData, resetSensor and vibration do nothing until
     * updateConnectState reports CONNECT.
     */
    protected int state = DISCONNECT;
    public boolean useHeadSensor = true;
    private int handSensorState;
    protected float[] headSensor = { 0, 0, 0, 0, 0, 0, 0 };
    private int touchPadX, touchPadY;
    private int triggerNum;
    private boolean homePressed, prevHomePressed, homeResetDone;
    private boolean volumeUpPressed, volumeDownPressed;
    private float[] orientation = { 0, 0, 0, 0 };
    private float[] position = { 0, 0, 0 };
    private float originOffset;

    public CVController(Context c) {
        context = c;
        enableHomeKey = true;
    }

    /**
     * Must run after updateData has copied the old homePressed into prevHomePressed, so each
     * branch sees a press edge, a hold or a release edge. Example: pressed at 1000 ms and still
     * held at 1520 ms gives 520 >= 500, so the sensor resets once; released at 1300 ms gives 300 <
     * 500, so the launcher starts instead.
     */
    private void checkHomeButton() {
        PLOG.D(logTag, "controller" + serialNum + " checkHomeButton");
        if (homePressed && !prevHomePressed) {
            homeEventTime = updateTime;
            homeResetDone = false;
        } else if (homePressed && prevHomePressed) {
            long timeElapsed = updateTime - homeEventTime;
            if (timeElapsed >= homeHoldTimeout && !homeResetDone) {
                resetSensor();
                // Stops the reset from repeating on every later update while the key stays held.
                homeResetDone = true;
            }
        } else if (!homePressed && prevHomePressed) {
            long timeElapsed = updateTime - homeEventTime;
            // A release after a long hold fails this test, so a hold that reset the sensor never
            // also opens the launcher.
            if (timeElapsed < homeHoldTimeout && enableHomeKey) {
                ControllerClient.startLauncher();
            }
            homeEventTime = updateTime;
            homeResetDone = false;
        }
    }

    private void checkVolumeButton() {
        PLOG.D(logTag, "controller" + serialNum + " checkVolumeButton");
        // Each counter counts consecutive updates with the key held and drops to zero on release.
        if (volumeUpPressed) {
            volumeUpCount++;
        } else {
            volumeUpCount = 0;
        }
        if (volumeDownPressed) {
            volumeDownCount++;
        } else {
            volumeDownCount = 0;
        }

        // Reaching 10 fires one volume step and restarts the count, so holding the key repeats the
        // step every 10 updates.
        if (volumeUpCount >= volumeRepeatThreshold) {
            if (context != null) {
                ControllerClient.turnUpVolume(context);
            }
            volumeUpCount = 0;
        }
        if (volumeDownCount >= volumeRepeatThreshold) {
            if (context != null) {
                ControllerClient.turnDownVolume(context);
            }
            volumeDownCount = 0;
        }
    }

    /**
     * enable or disable the home key starting the launcher
     */
    public void CVControllerSetIsEnbleHomeKey(boolean isEnable) {
        enableHomeKey = isEnable;
    }

    public int GetArmJoint() {
        return armJoint;
    }

    /**
     * output parm x,y,z
     */
    public float[] GetArmModelParm() {
        // Builds a new array on each call, so changing it does not alter the stored parameters.
        float[] parm = new float[3];

        parm[0] = armModelParmX;
        parm[1] = armModelParmY;
        parm[2] = armModelParmZ;
        return parm;
    }

    /**
     * output: Gaze Type
     * 
     */
    public int GetGazeType() {
        return gazeType;
    }

    /**
     * set arm joint,
     * 
     * @param joint
     *            index<br/>
     *            default 0 POINTER POSE <br/>
     *            1, WRIST JOINT <br/>
     *            2 ELBOW JOINT <br/>
     *            3 SHOULDER JOINT
     */
    public void SetArmJoint(int joint) {
        armJoint = joint;
    }

    /**
     * intput parm x,y,z
     */
    public void SetArmModelParm(float x, float y, float z) {
        armModelParmX = x;
        armModelParmY = y;
        armModelParmZ = z;
    }

    /**
     * set gaze type
     * 
     * @param type
     *            gaze type integer value
     * @see getDeviceType()
     */
    public void SetGazeType(int type) {
        gazeType = type;
    }

    /**
     * tracking ability from controller
     * 
     * @return ability integer value
     * @see getDeviceType()
     */
    public int get6DofAbility() {
        return ability;
    }

    /**
     * get controller acceleration status
     * 
     * @return Vector3:[0],[1],[2]->acceleration x,y,z;
     */
    public float[] getAcc() {
        return acc;
    }

    /**
     * get controller angular velocity status
     * 
     * @return Vector3:[0],[1],[2]->angular velocity x,y,z;
     */
    public float[] getAgl() {
        return agl;
    }

    /**
     * get controller battery level.
     * 
     * @return the battery level of controller.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * get controller button status
     * 
     * @param num
     *            button, see enum ButtonNum
     * @return boolean pressed
     */
    public boolean getButtonState(ButtonNum num) {
        // Checked first so that stale pressed flags from before a disconnect read as released.
        if (state == DISCONNECT)
            return false;
        switch (num) {
        case home:
            return homePressed;
        case app:
            return appPressed;
        case click:
            return clickPressed;
        case volumeUp:
            return volumeUpPressed;
        case volumeDown:
            return volumeDownPressed;
        case buttonAX:
            return buttonAXPressed;
        case buttonBY:
            return buttonBYPressed;
        case buttonLG:
            return buttonLGPressed;
        case buttonRG:
            return buttonRGPressed;
        }
        // Reached only by an enum value with no case above.
        return false;
    }

    /**
     * get connect state of controller
     * 
     * @return connect state, 0->disconnect, 1->connect
     */
    public int getConnectState() {
        return state;
    }

    /**
     * get predicted orientation and position after the given time.
     * 
     * @param time
     *            predict time
     * @return Orn x,y,z,w and Pose x,y,z
     */
    public float[] getDataPredict(float time) {
        // updateData reads this flag, so after this call it zeros controllerSensorState instead of
        // querying ControllerClient until autoUpdate is set true again.
        autoUpdate = false;

        // This local array shadows the headSensor field.
        float[] headSensor = QuasavexSDK.GetMainSensor();
        float[] ret = new float[7];
        // Returns seven zeros when no head sensor data is available.
        if (null == headSensor) {
            PLOG.I(logTag, "getDataPredict head sensor is null");
            return ret;
        }
        // Non-CV2 devices get the head position with x, y and z sign-flipped and a direct
        // prediction call; CV2 devices take the head data and time through a separate setter and
        // then read the result.
        if (deviceType != CVControllerManager.CV2_TYPE) {
            headSensor[4] = -headSensor[4];
            headSensor[5] = -headSensor[5];
            headSensor[6] = -headSensor[6];

            ret = ControllerClient.getControllerSensorStatePredict(serialNum,
                    headSensor, time);
        } else {
            ControllerClient.SetHeadDataAndPreTime(headSensor, time);
            ret = ControllerClient
                    .getControllerSensorStateWithHeadDataAndPreTime(serialNum);
        }
        PLOG.D(logTag, ret[0] + " " + ret[1] + " " + ret[2] + " " + ret[3]
                + " " + ret[4] + " " + ret[5] + " " + ret[6]);
        // Scales position down by 1000, e.g. 1500 becomes 1.5, matching the scaling in updateData.
        ret[4] = ret[4] / 1000;
        ret[5] = ret[5] / 1000;
        ret[6] = ret[6] / 1000;
        return ret;
    }

    /**
     * get the type of device
     * 
     * @see SetGazeType(), GetGazeType()
     * @return id value controller type.
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * handness for the arm model
     * 
     * @see SetGazeType(), GetGazeType(), getDeviceType()
     * @return handness integer value
     */
    public int getHandness() {
        return handness;
    }

    /**
     * get the controller orientation after calculate with sdk.
     * 
     * @return Quaternion:[0],[1],[2],[3]->Quaternion x,y,z,w;
     */
    public float[] getOrientation() {
        // Returns the stored array itself; the arm-model path writes into that array, while the
        // direct-pose path in updateData replaces it with a new one.
        return orientation;
    }

    /**
     * get the controller position after calculate with sdk.
     * 
     * @return Pose:[0],[1],[2]->position with x,y,z;
     */
    public float[] getPosition() {
        return position;
    }

    /**
     * get controller serial number.
     * 
     * @return controller serial number.
     */
    public int getSerialNum() {
        return serialNum;
    }

    /**
     * get controller touch value.
     * 
     * @return int[] x,y.
     */
    public int[] getTouchPad() {
        // Returns a fresh two-element array built from the touchpad values of the last update.
        return new int[] { touchPadX, touchPadY };
    }

    /**
     * get controller trigger status
     * 
     * @return trigger number, 0 when disconnected.
     */
    public int getTriggerNum() {
        if (state == DISCONNECT)
            return 0;
        return triggerNum;
    }

    /**
     * reset the sdk sensor and the controller sensor state.
     */
    public void resetSensor() {
        if (state == DISCONNECT)
            return;
        PLOG.I(logTag, "controller" + serialNum + " resetSensor");
        // Resets the SDK sensor before the controller sensor state for this serialNum.
        QuasavexSDK.resetSensorWithOption(0,1, 1);
        ControllerClient.resetControllerSensorState(serialNum);
    }

    public void set2sdk() {
        if (state == DISCONNECT) {
            // When disconnected, sends identity rotation (w = 1), zero position and false for this
            // serialNum.
            QuasavexSDK.setReinPosition(0, 0, 0, 1, 0, 0, 0, serialNum, false,0);
        } else {
            float[] values = ControllerClient
                    .getControllerFixedSensorState(serialNum);

            // Bit 2 marks the app button and bit 3 the click button; with both pressed the flags
            // are 4 | 8 = 12.
            int buttonFlags = 0;
            buttonFlags = buttonFlags | (appPressed ? (1 << 2) : 0);
            buttonFlags = buttonFlags | (clickPressed ? (1 << 3) : 0);

            PLOG.D(logTag, "set2sdk  " + serialNum + " : " + values[4] + "  "
                    + values[5] + "  " + values[6]);
            QuasavexSDK.setReinPosition(values[0], values[1], values[2],
                    values[3], values[4], values[5], values[6], serialNum,
                    true,buttonFlags);
        }
    }

    /**
     * A nonzero value, together with ability other than 1, makes updateData use the controller
     * pose directly instead of the arm model.
     */
    public void setHandSensorState(int on) {
        handSensorState = on;
    }

    /**
     * set handness for arm model
     * 
     * @see getDeviceType()
     */
    public void setHandness(int hand) {
        handness = hand;
    }

    /**
     * set head sensor data from java
     * 
     * @param float[] 0 to 6, rotation x y z w and position x y z;
     */
    public void setHeadSensor(float p1, float p2, float p3, float p4, float p5,
            float p6, float p7) {
        // Replaces the stored array rather than writing into it; updateData uses its own
        // headSensor parameter instead of this field.
        headSensor = new float[] { p1, p2, p3, p4, p5, p6, p7 };
    }

    /**
     * apply vibration effect to the controller.
     * 
     * @param strength
     *            vibration strength
     */
    public void setVibrateStrength(int strength) {
        if (state == DISCONNECT)
            return;
        ControllerClient.vibrateControllerStrength(serialNum, strength);
    }

    /**
     * update the controller connect state and device type.
     * 
     * @see getDeviceType(), getConnectState()
     */

    public void updateConnectState() {
        // Must be called before updateData can do anything, since it sets state.
        deviceType = ControllerClient.getType();
        Log.d(logTag, "deviceType = " + deviceType);

        state = ControllerClient.getControllerConnectionState(serialNum);
        Log.d(logTag, "serialNum = " + serialNum + " state " + state);

        // ability is refreshed only while connected and otherwise keeps its last value.
        if (state == CONNECT) {
            ability = ControllerClient.getControllerAbility(serialNum);
            PLOG.D(logTag, "controller " + serialNum + " ability " + ability);
        }
    }

    /**
     * The headSensor parameter is head rotation then position in the same seven-value layout, and
     * its indices 4 to 6 are added to the arm-model position.
     */
    public void updateData(float[] headSensor) {
        if (state == DISCONNECT) {
            return;
        }
        PLOG.D(logTag, "controller" + serialNum + " updateData");
        if (autoUpdate) {
            if (useHeadSensor) {
                PLOG.D(logTag, "useHeadSensor");
                controllerSensorState = ControllerClient
                        .getControllerSensorState(serialNum, headSensor);
            } else
                controllerSensorState = ControllerClient
                        .getControllerSensorState(serialNum);
        } else
            controllerSensorState = new float[] { 0, 0, 0, 0, 0, 0, 0 };
        acc = ControllerClient.getControllerAcceleration(serialNum);
        agl = ControllerClient.getControllerAngularVelocity(serialNum);
        // keyEvents layout: touch x, touch y, home, app, click, volume up, volume down, trigger,
        // battery; a value of 1 marks a pressed key.
        keyEvents = ControllerClient.getControllerKeyEvent(serialNum);

        // One timestamp per update is used for all home timing, so hold length is only as precise
        // as the update interval.
        updateTime = System.currentTimeMillis();

        // Saved before homePressed is overwritten, because checkHomeButton needs both the previous
        // and the current value to find edges.
        prevHomePressed = homePressed;
        touchPadX = keyEvents[0];
        touchPadY = keyEvents[1];
        homePressed = keyEvents[2] == 1;
        appPressed = keyEvents[3] == 1;
        clickPressed = keyEvents[4] == 1;
        volumeUpPressed = keyEvents[5] == 1;
        volumeDownPressed = keyEvents[6] == 1;
        triggerNum = keyEvents[7];
        batteryLevel = keyEvents[8];

        checkHomeButton();
        checkVolumeButton();

        if (deviceType == CVControllerManager.CV2_TYPE) {
            cv2KeyEvents = ControllerClient
                    .getCV2ControllerKeyEvent(serialNum);
            buttonAXPressed = cv2KeyEvents[0] == 1;
            buttonBYPressed = cv2KeyEvents[1] == 1;
            buttonLGPressed = cv2KeyEvents[2] == 1;
            buttonRGPressed = cv2KeyEvents[3] == 1;
        }

        // Orientation is copied as is; the position components are divided by 1000.
        float[] ors = new float[] { controllerSensorState[0],
                controllerSensorState[1], controllerSensorState[2],
                controllerSensorState[3] };
        float[] pos = new float[] { controllerSensorState[4] / 1000,
                controllerSensorState[5] / 1000, controllerSensorState[6] / 1000 };

        // Uses the controller's own pose only when ability is not 1 and the hand sensor is on;
        // every other case falls through to the arm model.
        if (ability != 1 && handSensorState != 0) {
            orientation = ors;
            position = pos;
        }
        else {
            PLOG.D(logTag, "3Dof , get rotation from armModel");
            // The SDK calls must run in this order: controller data and arm parameters are set
            // before calcArmModelParameters, and the pose getters read the result.
            QuasavexSDK.setControllerData(ors, acc, agl, keyEvents);
            QuasavexSDK.setArmModelParameter(handness, gazeType, armModelParmX,
                    armModelParmY, armModelParmZ);
            QuasavexSDK.calcArmModelParameters();

            // armJoint 1, 2 and 3 select wrist, elbow and shoulder; 0 and any other value fall
            // back to the pointer pose.
            switch (armJoint) {
            case 1:
                QuasavexSDK.getWristPose(orientation, position);
                break;
            case 2:
                QuasavexSDK.getElbowPose(orientation, position);
                break;
            case 3:
                QuasavexSDK.getShoulderPose(orientation, position);
                break;
            case 0:
            default:
                QuasavexSDK.getPointerPose(orientation, position);
                break;
            }
            // reverse z
            position[2] = -position[2];

            // With head tracking on in 6DoF mode, the arm-model pose is offset by the head
            // position; otherwise, in 3DoF neck mode, only the height gets the tracking-origin
            // offset.
            if (CVControllerManager.headSensorState == 1
                    && CVControllerManager.is6dof) {
                position[0] += headSensor[4];
                position[1] += headSensor[5];
                position[2] += headSensor[6];
            } else {
                if (!CVControllerManager.is6dof && CVControllerManager.isNeck) {
                    originOffset = QuasavexSDK.getUE3DofTrackingOriginPy();
                    position[1] += originOffset;
                }
            }
        }
    }
}
