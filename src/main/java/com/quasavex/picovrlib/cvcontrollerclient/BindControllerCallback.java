package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * What ControllerClient hands on from the controller service's connection and its callback.
 */
public interface BindControllerCallback {
    void bindSuccess();

    void unbindSuccess();

    void onMainControllerSerialNumChanged(int serialNum);

    void controllerConnectStateChanged(int serialNum, int state);

    void onControllerThreadStarted();

    void onHandNessChanged(int handness);

    void onCVChannelChanged(int serialNum, int channel);
}
