package com.quasavex.picovrlib.cvcontrollerlib;

import com.quasavex.picovrlib.cvcontrollerlib.ICVAIDLServiceCallback;

// The headset's controller service, as ControllerClient calls it.
interface CVControllerAIDLService {
    void registerCallback(ICVAIDLServiceCallback callback);
    void startCVControllerThread(int headSensorState, int handSensorState);
    void stopCVControllerThread(int headSensorState, int handSensorState);
    void setUnityVersion(String version);
    void setIsEnbleHomeKey(boolean enable);
    int getType();

    int getControllerConnectionState(int controllerIndex);
    int getCV2ControllerConnectionState(int controllerIndex);
    int getCtrlerPoseStateStatus(int controllerIndex);
    int getControllerBindingState(int controllerIndex);
    int GetControllerDofAbilityState(int controllerIndex);
    int getMainControllerSerialNum();
    void setMainControllerSerialNum(int controllerIndex);

    int[] getControllerKeyEvent(int controllerIndex);
    int[] getCV2ControllerKeyEvent(int controllerIndex);
    float[] getControllerSensorState(int controllerIndex);
    float[] getControllerFixedSensorState(int controllerIndex);
    float[] getController6dofPose(int controllerIndex);
    long getController6dofPoseTime(int controllerIndex);
    float[] getControllerDistanceInfo(int controllerIndex);
    float[] getControllerSensorData(int controllerIndex, in float[] head);
    float[] getControllerSensorDataPredict(int controllerIndex, in float[] head, float preTime);
    void SetHeadDataAndPreTime(in float[] head, float preTime);
    float[] getControllerSensorStateWithHeadDataAndPreTime(int controllerIndex);
    void SetCenterTransfer(in float[] euler, in float[] center, int controllerNum);
    float[] getControllerSensorDataTransfer(int controllerIndex);
    float[] getHeadSensorState();
    float[] getControllerLinearVelocity(int controllerIndex);
    float[] getControllerAngularVelocity(int controllerIndex);
    float[] getControllerAcceleration(int controllerIndex);
    void resetControllerSensor(int controllerIndex);
    void resetHeadSensorForController();
    boolean isChargeing(int controllerIndex);
    boolean isEnbleTrigger();

    void vibrateControllerStrength(int controllerIndex, int strength);
    void vibrateCV2ControllerStrength(float freq, int strength, int duration);

    int setControllerChannel(int controllerIndex, int channel);
    int setAllControllerChannel(int controllerIndex, int channel);
    int getCtrChannel(int controllerIndex);
    int resetChannel();

    void queryControllerVersionSN(int controllerIndex);
    void getControllerSn(int controllerIndex);
    void queryUniqueIdentifier();
    void getDeviceBleMac(int controllerIndex);
    void getDeviceVersion(int controllerIndex);
    void getNDIVersion(int deviceIndex);
    void setControllerShutdown(int controllerIndex);
    void setControllerUnbind(int controllerIndex);

    void enterPairMode(int stationIndex);
    void enterUSBPairMode(String leftMac, String rightMac);
    void interruptPairMode();
    void startPairingMode(int controllerIndex);
    void stopPairingMode(int controllerIndex);
    int getStationPairState();
    void setStationRestart();
    void resetStationPower();
    void setRFFixedFrequency(int frequency);

    void startBlePacketLossRate(int controllerIndex);
    void stopBlePacketLossRate(int controllerIndex);
    void startControllerOtaUpdate(int controllerIndex, int upgradeByUSB);
    void startCV2ControllerOtaUpdate(int controllerIndex, int upgradeByUSB, String firmwarePath);
    int getControllerOtaUpdateProgress();
    void startStationOtaUpdate();
    void startCV2StationOtaUpdate(String firmwarePath);
    int getStationOtaUpdateProgress();
}
