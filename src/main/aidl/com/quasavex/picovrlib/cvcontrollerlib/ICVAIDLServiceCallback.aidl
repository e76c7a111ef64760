package com.quasavex.picovrlib.cvcontrollerlib;

// What the controller service reports to its client.
interface ICVAIDLServiceCallback {
    void feedbackControllerBlePacketLossRate(int controllerNumber, float rate);
    void feedbackControllerStatus(int DataFlag);
    void feedbackControllerBusyStatus(int IsSuppressNDIKeyEvent);
    void feedbackControllerDeviceVersionSN(int cvControllerIndex, String versionSN);
    void feedbackControllerDeviceVersion(int cvControllerIndex, String version);
    void feedbackControllerDeviceBleMac(int cvControllerIndex, String bleMac);
    void feedbackControllerControllerSn(int cvControllerIndex, String sn);
    void feedbackDeviceInfo(String DeviceMac, String DeviceName, int ControllerNum);
    void feedbackControllerUniqueIdentifier(String value);
    void feedbackControllerUnbind(int cvControllerIndex);
    void feedbackControllerCombinedKeyUnbind(int cvControllerIndex);
    void feedbackOTAComplete(int type);
    void feedbackControllerOTAErroCode(int cvControllerIndex, int type, int errorCode);
    void feedbackControllerOTAProgress(int cvControllerIndex, int type, int progress);
    void feedbackControllerOTAStatusCode(int cvControllerIndex, int statusCode);
    void feedbackStationOTAErroCode(int errorCode);
    void feedbackStationOTAProgress(int progress);
    void feedbackControllerNDIVersion(int cvControllerIndex, String versionInfo);
    void feedbackConnectStatus(int number, int statu);
    void feedbackHandNessSerialNumChanged(int sn);
    void feedbackMainControllerSerialNumChanged(int sn);
    void feedbackControllerThreadStarted();
    void feedbackDeviceChannel(int sn, int channel);
}
