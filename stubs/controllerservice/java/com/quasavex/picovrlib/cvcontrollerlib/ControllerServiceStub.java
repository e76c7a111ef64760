// Stand-in for the headset's controller service (a device's service, not rebuilt): it holds each
// controller's state as the host side sets it, answers the client's calls from it, records what
// the client asks of it and reports changes to the registered callback.
package com.quasavex.picovrlib.cvcontrollerlib;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ControllerServiceStub extends CVControllerAIDLService.Stub {
    /** One controller's state, as the host side sets it. */
    public static class Controller {
        public int connectionState;
        public int ability;
        public int[] keyEvents = new int[9];
        public int[] cv2KeyEvents = new int[4];
        /** orientation x, y, z, w and position x, y, z (millimetres) */
        public float[] sensorState = {0, 0, 0, 1, 0, 0, 0};
        public float[] fixedSensorState = {0, 0, 0, 1, 0, 0, 0};
        public float[] acceleration = new float[3];
        public float[] angularVelocity = new float[3];
        public int channel;
    }

    public final Controller[] controllers = {new Controller(), new Controller()};
    public int type = 3;
    public int mainControllerIndex = 0;

    // what the client asked of it
    public final List<String> threadCalls = new ArrayList<>();
    public final List<int[]> vibrations = new ArrayList<>();
    public final List<Integer> sensorResets = new ArrayList<>();
    public Boolean homeKeyEnabled;
    public String unityVersion;
    public float[] headData;
    public float preTime;

    private ICVAIDLServiceCallback callback;

    /** Host side: a controller connected (1) or went away (0). */
    public void setConnectState(int index, int state) throws RemoteException {
        controllers[index].connectionState = state;
        if (callback != null) {
            callback.feedbackConnectStatus(index, state);
        }
    }

    /** Host side: the user chose another main controller. */
    public void setMainController(int index) throws RemoteException {
        mainControllerIndex = index;
        if (callback != null) {
            callback.feedbackMainControllerSerialNumChanged(index);
        }
    }

    /** Host side: the headset's handedness changed. */
    public void setHandness(int handness) throws RemoteException {
        if (callback != null) {
            callback.feedbackHandNessSerialNumChanged(handness);
        }
    }

    @Override public void registerCallback(ICVAIDLServiceCallback cb) { callback = cb; }

    @Override public void startCVControllerThread(int head, int hand) throws RemoteException {
        threadCalls.add("start " + head + " " + hand);
        if (callback != null) {
            callback.feedbackControllerThreadStarted();
        }
    }

    @Override public void stopCVControllerThread(int head, int hand) { threadCalls.add("stop " + head + " " + hand); }
    @Override public void setUnityVersion(String version) { unityVersion = version; }
    @Override public void setIsEnbleHomeKey(boolean enable) { homeKeyEnabled = enable; }
    @Override public int getType() { return type; }

    @Override public int getControllerConnectionState(int i) { return controllers[i].connectionState; }
    @Override public int getCV2ControllerConnectionState(int i) { return controllers[i].connectionState; }
    @Override public int getCtrlerPoseStateStatus(int i) { return controllers[i].connectionState; }
    @Override public int getControllerBindingState(int i) { return controllers[i].connectionState; }
    @Override public int GetControllerDofAbilityState(int i) { return controllers[i].ability; }
    @Override public int getMainControllerSerialNum() { return mainControllerIndex; }
    @Override public void setMainControllerSerialNum(int i) throws RemoteException { setMainController(i); }

    @Override public int[] getControllerKeyEvent(int i) { return controllers[i].keyEvents.clone(); }
    @Override public int[] getCV2ControllerKeyEvent(int i) { return controllers[i].cv2KeyEvents.clone(); }
    @Override public float[] getControllerSensorState(int i) { return controllers[i].sensorState.clone(); }
    @Override public float[] getControllerFixedSensorState(int i) { return controllers[i].fixedSensorState.clone(); }
    @Override public float[] getController6dofPose(int i) { return controllers[i].sensorState.clone(); }
    @Override public long getController6dofPoseTime(int i) { return System.nanoTime(); }
    @Override public float[] getControllerDistanceInfo(int i) { return new float[3]; }
    @Override public float[] getControllerSensorData(int i, float[] head) { return controllers[i].sensorState.clone(); }

    /** The pose after preTime seconds: the orientation turned on by the angular velocity. */
    @Override public float[] getControllerSensorDataPredict(int i, float[] head, float preTime) {
        float[] s = controllers[i].sensorState.clone();
        float[] w = controllers[i].angularVelocity;
        float rate = (float) Math.sqrt(w[0] * w[0] + w[1] * w[1] + w[2] * w[2]);
        if (rate == 0) {
            return s;
        }
        // q' = q * (axis sin(angle / 2), cos(angle / 2))
        float half = rate * preTime / 2, k = (float) Math.sin(half) / rate;
        float hx = w[0] * k, hy = w[1] * k, hz = w[2] * k, hw = (float) Math.cos(half);
        float x = s[0], y = s[1], z = s[2], q = s[3];
        s[0] = q * hx + x * hw + y * hz - z * hy;
        s[1] = q * hy + y * hw + z * hx - x * hz;
        s[2] = q * hz + z * hw + x * hy - y * hx;
        s[3] = q * hw - x * hx - y * hy - z * hz;
        return s;
    }

    @Override public void SetHeadDataAndPreTime(float[] head, float time) { headData = head.clone(); preTime = time; }
    @Override public float[] getControllerSensorStateWithHeadDataAndPreTime(int i) {
        return getControllerSensorDataPredict(i, headData, preTime);
    }
    @Override public void SetCenterTransfer(float[] euler, float[] center, int controllerNum) { }
    @Override public float[] getControllerSensorDataTransfer(int i) { return controllers[i].sensorState.clone(); }
    @Override public float[] getHeadSensorState() { return new float[] {0, 0, 0, 1, 0, 0, 0}; }
    @Override public float[] getControllerLinearVelocity(int i) { return new float[3]; }
    @Override public float[] getControllerAngularVelocity(int i) { return controllers[i].angularVelocity.clone(); }
    @Override public float[] getControllerAcceleration(int i) { return controllers[i].acceleration.clone(); }

    @Override public void resetControllerSensor(int i) {
        sensorResets.add(i);
        controllers[i].sensorState = new float[] {0, 0, 0, 1, 0, 0, 0};
    }

    @Override public void resetHeadSensorForController() { }
    @Override public boolean isChargeing(int i) { return false; }
    @Override public boolean isEnbleTrigger() { return true; }

    @Override public void vibrateControllerStrength(int i, int strength) { vibrations.add(new int[] {i, strength}); }
    @Override public void vibrateCV2ControllerStrength(float freq, int strength, int duration) { }

    @Override public int setControllerChannel(int i, int channel) throws RemoteException {
        controllers[i].channel = channel;
        if (callback != null) {
            callback.feedbackDeviceChannel(i, channel);
        }
        return 0;
    }

    @Override public int setAllControllerChannel(int i, int channel) throws RemoteException {
        setControllerChannel(0, channel);
        return setControllerChannel(1, channel);
    }

    @Override public int getCtrChannel(int i) { return controllers[i].channel; }
    @Override public int resetChannel() throws RemoteException { return setAllControllerChannel(0, 0); }

    // version, pairing, station and update requests: nothing to report from this stand-in
    @Override public void queryControllerVersionSN(int i) { }
    @Override public void getControllerSn(int i) { }
    @Override public void queryUniqueIdentifier() { }
    @Override public void getDeviceBleMac(int i) { }
    @Override public void getDeviceVersion(int i) { }
    @Override public void getNDIVersion(int i) { }
    @Override public void setControllerShutdown(int i) { controllers[i].connectionState = 0; }
    @Override public void setControllerUnbind(int i) { controllers[i].connectionState = 0; }
    @Override public void enterPairMode(int stationIndex) { }
    @Override public void enterUSBPairMode(String leftMac, String rightMac) { }
    @Override public void interruptPairMode() { }
    @Override public void startPairingMode(int i) { }
    @Override public void stopPairingMode(int i) { }
    @Override public int getStationPairState() { return 0; }
    @Override public void setStationRestart() { }
    @Override public void resetStationPower() { }
    @Override public void setRFFixedFrequency(int frequency) { }
    @Override public void startBlePacketLossRate(int i) { }
    @Override public void stopBlePacketLossRate(int i) { }
    @Override public void startControllerOtaUpdate(int i, int upgradeByUSB) { }
    @Override public void startCV2ControllerOtaUpdate(int i, int upgradeByUSB, String firmwarePath) { }
    @Override public int getControllerOtaUpdateProgress() { return 0; }
    @Override public void startStationOtaUpdate() { }
    @Override public void startCV2StationOtaUpdate(String firmwarePath) { }
    @Override public int getStationOtaUpdateProgress() { return 0; }
}
