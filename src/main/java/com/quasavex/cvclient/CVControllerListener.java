package com.quasavex.cvclient;

/**
 * What CVControllerManager reports, on the main thread except onBindSuccess.
 */
public interface CVControllerListener {
    void onBindSuccess();

    void onBindFail();

    void onConnectStateChanged(int serialNum, int state);

    void onThreadStart();

    void onMainControllerChanged(int serialNum);

    void onChannelChanged(int serialNum, int channel);
}
