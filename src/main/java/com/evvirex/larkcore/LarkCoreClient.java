/*
 * Runs one client session with an app server. connect() sends a client-info report, checks whether
 * the app server address is reachable and reports the address to use, then polls a GetTask request
 * on a timer until the first answer. A successful answer opens the main socket channel. After
 * that, each server response in the observer's onMessage starts the next step: a version check,
 * then a VR monitor request or a task request, then an SR or VR stream start on task success.
 * Results and WebRTC signalling go out through LarkCoreClientEvents, and close() stops polling,
 * closes both channels and clears mConfig.
 */
package com.evvirex.larkcore;

import android.util.Log;

import com.evvirex.larkcore.request.EnterAppliInfo;
import com.evvirex.larkcore.request.GetClientInfo;
import com.evvirex.larkcore.request.GetTask;
import com.evvirex.larkcore.request.ScheduleTaskManager;
import com.evvirex.larkcore.unit.EquipmentUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LarkCoreClient {
    private static final String TAG = LarkCoreClient.class.getSimpleName();

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("lib_larkcore");
    }

    /**
     * May be null; every notification checks it first, so a null callback makes the session run
     * silently.
     */
    private final LarkCoreClientEvents mCallback;
    /**
     * Repeats the GetTask request on its fixed period until the first GetTask answer or close()
     * clears and stops it.
     */
    private final ScheduleTaskManager  mGetTaskTimer = new ScheduleTaskManager(ScheduleTaskManager.SCHEDULE_TIME_SECOND_MS);
    /**
     * Null until GetTask succeeds, and again after close(), onClose or onError; the send and
     * request methods return early while it is null.
     */
    private       SocketChannelBase    mChannel;
    /**
     * Set only when config.preferPubOutIp is non-empty; this probe channel carries no traffic and
     * only tests reachability.
     */
    private       WebSocketChannel     mTestConnectionChannel;
    /**
     * Config of the current session, compared by identity in the GetTask callbacks to drop stale
     * answers; null after close().
     */
    private       EnterAppliInfo.Config     mConfig;
    private       GetTask          mGetTask;
    /**
     * Shared by every main channel this client opens; its onMessage drives the request chain one
     * server response at a time.
     */
    private final SocketChannelObserver mSocketChannelObserver = new SocketChannelObserver() {
        @Override
        public void onOpen() {
            Log.d(TAG, "OnOpen");
            // Sends the version check before onConnected is reported, so the chain starts as soon
            // as the channel opens.
            versionCheck();
            if (mCallback != null) {
                mCallback.onConnected();
            }
        }

        @Override
        public void onClose() {
            Log.d(TAG, "OnClose");
            if (mCallback != null) {
                mCallback.onClose();
            }
            // Only the channel is cleared and mConfig stays set, so later sends and chain steps
            // are skipped until connect() runs again.
            mChannel = null;
        }

        @Override
        public void onError(String s) {
            Log.d(TAG, "OnError");
            if (mCallback != null) {
                mCallback.onError(s);
            }
            mChannel = null;
        }

        @Override
        public void onMessage(String s) {

        }

        @Override
        public void onMessage(byte[] bytes) {
            // Message types with no case below are ignored, since the switch has no default.
            ProtoWrap.ToClientMessageType type = ProtoWrap.getNotificationTypeFromByteArray(bytes);
            switch (type) {
                case kVersionCheckResponse: {
                    ProtoWrap.VersionCheckResponse response = ProtoWrap.VersionCheckResponse.parse(bytes);
                    // The error text shows "parse failed" for an unreadable body, or the boolean
                    // false the server returned.
                    if (response == null || !response.response) {
                        if (mCallback != null) {
                            mCallback.onError("Verson Check Error " + (response == null ? "parse failed" : response.response));
                        }
                    } else {
                        // VR monitor apps skip the task login and go straight to the monitor
                        // request; every other app type sends the task request.
                        if (CloudlarkManager.get().getAppType().equals(CloudlarkManager.APP_TYPE_VR_MONITOR)) {
                            startVrMonitorRequest();
                        } else {
                            task();
                        }
                    }
                }
                break;
                case kTaskResponse: {
                    ProtoWrap.TaskResponse response = ProtoWrap.TaskResponse.parse(bytes);
                    // Any type other than TASK_SUCCESS is an error; on success the uid is
                    // reported, then the app type picks SR streaming or, for every other type, VR
                    // streaming.
                    if (response == null || response.type != ProtoWrap.TaskResponseResponseType.TASK_SUCCESS) {
                        if (mCallback != null) {
                            mCallback.onError("Start Task Error " + (response == null ? "parse failed" : response.type));
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onLoginSuccess(response.uid);
                        }
                        if (CloudlarkManager.get().getAppType().equals(CloudlarkManager.APP_TYPE_SR)) {
                            startSRStream();
                        } else {
                            startVRStream();
                        }
                    }
                }
                break;
                case kStartStreamResponse: {
                    ProtoWrap.StartStreamResponse response = ProtoWrap.StartStreamResponse.parse(bytes);
                    if (response == null || response.type != ProtoWrap.StartStreamResponseType.START_SUCCESS) {
                        if (mCallback != null) {
                            mCallback.onError("Start sr stream Error " + (response == null ? "parse failed" : response.type));
                        }
                    } else {
                        if (mCallback != null) {
                            // SR streaming carries no port, unlike the VR case below, which passes
                            // the port from the server's response.
                            mCallback.onAllowStreaming();
                        }
                    }
                }
                break;
                case kStartVrstreamResponse: {
                    ProtoWrap.StartVrStreamResponse response = ProtoWrap.StartVrStreamResponse.parse(bytes);
                    if (response == null || response.type != ProtoWrap.StartVrStreamResponseType.START_SUCCESS) {
                        if (mCallback != null) {
                            mCallback.onError("Start vr stream Error " + (response == null ? "parse failed" : response.type));
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onAllowVrStreaming(response.port);
                        }
                    }
                }
                break;
                case kVrMonitorResponse: {
                    ProtoWrap.VrMonitorResponse response = ProtoWrap.VrMonitorResponse.parse(bytes);
                    if (response == null || response.type != ProtoWrap.VrMonitorResponseType.MONITOR_SUCCESS) {
                        if (mCallback != null) {
                            mCallback.onError("Start monitor stream Error " + (response == null ? "parse failed" : response.type));
                        }
                    } else {
                        if (mCallback != null) {
                            // A successful monitor start reuses onAllowStreaming, so the owner
                            // cannot tell it apart from an SR start by the callback alone.
                            mCallback.onAllowStreaming();
                        }
                    }
                }
                break;
                case kWebrtcOfferAnswer: {
                    ProtoWrap.WebrtcOfferAnswer response = ProtoWrap.WebrtcOfferAnswer.parse(bytes);
                    if (response == null) {
                        if (mCallback != null) {
                            mCallback.onError("webrtc offer answer parse failed");
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onWebRtcOfferAnswer(response.type, response.sdp);
                        }
                    }
                }
                break;
                case kWebrtcIcecandidate: {
                    ProtoWrap.WebrtcIceCandidate response = ProtoWrap.WebrtcIceCandidate.parse(bytes);
                    // An unreadable candidate is dropped without any error, unlike an unreadable
                    // offer or answer above.
                    if (response != null) {
                        if (mCallback != null) {
                            mCallback.onWebRtcIcecandidate(response.sdpmid, response.sdpMlineindex, response.candidate);
                        }
                    }
                }
                break;
                case kWebrtcError:
                    if (mCallback != null) {
                        mCallback.onError("server webrtc error");
                    }
                    break;
                // The app-close notice is only passed on; the channel stays open until the owner
                // calls close().
                case kProcessNotifi:
                    if (mCallback != null) {
                        mCallback.onAppClose();
                    }
                    break;
            }
        }
    };

    public LarkCoreClient(LarkCoreClientEvents callback) {
        mCallback = callback;
    }

    /**
     * Same as close(), so the client can still be reused by calling connect() again.
     */
    public void release() {
        close();
    }

    /**
     * Does nothing without an open channel; the owner decides when to call it.
     */
    public void sendKeepAlive() {
        if (mChannel != null) {
            mChannel.sendKeepAlive();
        }
    }

    public void connect(EnterAppliInfo.Config config) {
        Log.d(TAG, "connect " + config);
        // Tears down the previous session's timer, channels and config first, so answers meant for
        // it are dropped by the identity check below.
        close();
        // The callbacks are empty, so the result of this report has no effect on the rest of
        // connect().
        GetClientInfo getClientInfo = new GetClientInfo(new GetClientInfo.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String error) {

            }
        });
        getClientInfo.dorequest(config.taskId, config.appilId,
                config.regionId, CloudlarkManager.get().getAppType(),
                "Android", "Android", EquipmentUtil.getSystemModel());

        // The probe runs only when there is an alternate address to fall back to.
        if(config.preferPubOutIp!=null&&!config.preferPubOutIp.isEmpty()) {
            mTestConnectionChannel = new WebSocketChannel(new SocketChannelObserver() {
                // Makes the probe report one address: whichever of open, close or error arrives
                // first while a callback exists sets it.
                private boolean checkFinish = false;

                @Override
                public void onOpen() {
                    // A successful open shows the app server address is reachable, so that address
                    // is reported and the probe channel is closed.
                    mTestConnectionChannel.close();
                    if (!checkFinish) {
                        if (mCallback != null) {
                            Log.d(TAG, "test local ip success, choose use local ip");
                            checkFinish = true;
                            mCallback.onChooseAppServerIpFinished(config.appServer);
                        }
                    }
                }

                @Override
                public void onClose() {
                    // A close or error before any open falls back to preferPubOutIp; for example,
                    // an unreachable appServer leads to preferPubOutIp being reported.
                    if (!checkFinish) {
                        if (mCallback != null) {
                            Log.d(TAG, "test local ip failed, choose use outip");
                            checkFinish = true;
                            mCallback.onChooseAppServerIpFinished(config.preferPubOutIp);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (!checkFinish) {
                        if (mCallback != null) {
                            Log.d(TAG, "test local ip failed, choose use outip " + error);
                            checkFinish = true;
                            mCallback.onChooseAppServerIpFinished(config.preferPubOutIp);
                        }
                    }
                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onMessage(byte[] bytes) {

                }
            });

            // Probes the same appServer and appPort that the main channel later connects to.
            mTestConnectionChannel.connect(config.appServer,"",config.appPort);
        }else{
            // With no alternate address, appServer is reported at once, before GetTask polling
            // starts.
            if (mCallback != null) {
                mCallback.onChooseAppServerIpFinished(config.appServer);
            }
        }
        // The probe callbacks use the captured config, but the GetTask callbacks and timer task
        // read this field, which close() or a later connect() replaces.
        mConfig = config;
        // A fresh flag for each connect(), so one session's answer never blocks another's.
        final AtomicBoolean answered = new AtomicBoolean(false);
        mGetTask = new GetTask(new GetTask.Callback() {
            @Override
            public void onSuccess(String channelToken) {
                Log.d(TAG, "GetTask onSuccess");
                // Only the first answer counts: one after it, after close() or after a later
                // connect() belongs to no session.
                if (mConfig != config || !answered.compareAndSet(false, true)) {
                    return;
                }
                // Stops polling before the channel opens so no further GetTask requests go out for
                // this session.
                mGetTaskTimer.clearTask();
                mGetTaskTimer.stopTask();
                // A wsProxy of 0 selects the plain WebSocket channel; any other value selects the
                // proxy channel.
                if (config.wsProxy == 0) {
                    mChannel = new WebSocketChannel(mSocketChannelObserver);
                } else {
                    mChannel = new WebSocketProxyChannel(mSocketChannelObserver);
                }
                // Connects to config.appServer and appPort, the same values the probe tested.
                mChannel.connect(config.appServer,"",config.appPort);
            }

            @Override
            public void onFail(String error) {
                Log.d(TAG, "GetTask onFail " + error);
                if (mConfig != config || !answered.compareAndSet(false, true)) {
                    return;
                }
                // Failure stops polling and only reports the error; no channel is opened and
                // mConfig stays set until close() or another connect().
                mGetTaskTimer.clearTask();
                mGetTaskTimer.stopTask();
                if (mCallback != null) {
                    mCallback.onError(error);
                }
            }
        });

        // Repeats the GetTask request on each timer tick until onSuccess, onFail or close() stops
        // the timer. It reads the fields, not the captured config, so nothing is sent once close()
        // has cleared mConfig.
        mGetTaskTimer.addTask(() -> {
            if (mGetTask != null && mConfig != null) {
                mGetTask.dorequest(mConfig.taskId);
            }
        });
        // The timer starts first, then the first request is sent directly so it does not wait a
        // full period.
        mGetTaskTimer.startTask();
        mGetTask.dorequest(mConfig.taskId);
    }

    public void close() {
        // Polling GetTask ends with the session; the next connect starts it again.
        mGetTaskTimer.clearTask();
        // Runs before the channels close, so no timer tick can send a request during teardown.
        mGetTaskTimer.stopTask();
        if (mTestConnectionChannel != null) {
            mTestConnectionChannel.close();
            mTestConnectionChannel = null;
        }
        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
        // With mConfig cleared, pending GetTask answers fail the identity check and every request
        // method returns early.
        mConfig = null;
    }

    /**
     * Does nothing without an open channel; the type and sdp are wrapped unchanged into one binary
     * message.
     */
    public void sendSdp(String type, String sdp) {
        if (mChannel == null) {
            return;
        }
        ProtoWrap.WebrtcOfferAnswer answer = new ProtoWrap.WebrtcOfferAnswer(type, sdp);
        mChannel.send(answer.toByteArray());
    }

    /**
     * Also does nothing without an open channel; the three candidate fields are sent together as
     * one message.
     */
    public void sendIceCandidate(String sdpMid, int sdpMLineIndex, String candidate) {
        if (mChannel == null) {
            return;
        }
        ProtoWrap.WebrtcIceCandidate iceCandidate = new ProtoWrap.WebrtcIceCandidate(sdpMid, sdpMLineIndex, candidate);
        mChannel.send(iceCandidate.toByteArray());
    }

    /**
     * Called from onOpen; the four fixed numbers are sent unchanged, and the server's answer
     * decides whether the chain goes on.
     */
    void versionCheck() {
        if (mConfig == null || mChannel == null) {
            return;
        }
        ProtoWrap.VersionCheck versionCheck = new ProtoWrap.VersionCheck(3, 2, 7, 0);
        mChannel.send(versionCheck.toByteArray());
    }

    /**
     * A userType of USER_TYPE_PLAYER becomes PLAYER; any other value is sent as OB, along with the
     * task id and nickname.
     */
    void task() {
        if (mConfig == null || mChannel == null) {
            return;
        }
        ProtoWrap.TaskRequest request = new ProtoWrap.TaskRequest(
                mConfig.taskId,
                mConfig.userType == EnterAppliInfo.USER_TYPE_PLAYER ? ProtoWrap.TaskRequestType.PLAYER : ProtoWrap.TaskRequestType.OB,
                mConfig.nickname);
        mChannel.send(request.toByteArray());
    }

    void startSRStream() {
        if (mConfig == null || mChannel == null) {
            return;
        }
        // Only fps and bitrate come from the config; the first two arguments are fixed.
        ProtoWrap.StartStreamRequest request = new ProtoWrap.StartStreamRequest(20000, 10000,
                mConfig.fps, mConfig.bitrateKbps);
        mChannel.send(request.toByteArray());
    }

    void startVRStream() {
        if (mConfig == null || mChannel == null) {
            return;
        }
        ProtoWrap.StartVrStreamRequest request = new ProtoWrap.StartVrStreamRequest();
        // Both eyes get identical field values, and the interpupillary distance, room value,
        // codec, transport and controller flags below are fixed, not taken from the config.
        ProtoWrap.EyeFov fovLeft = new ProtoWrap.EyeFov(45,45,45,45);
        ProtoWrap.EyeFov fovRight = new ProtoWrap.EyeFov(45,45,45,45);
        request.setBitrate_kbps(mConfig.bitrateKbps)
                .setFps(mConfig.fps)
                .setIpd(0.064f)
                .setRoom_set(1.7f)
                .setUse_h265(false)
                .setHas_touchcontroller(true)
                .setUse_kcp(false)
                .setFovLeft(fovLeft)
                .setFovRight(fovRight);

        mChannel.send(request.toByteArray());
    }

    void startVrMonitorRequest() {
        if (mConfig == null || mChannel == null) {
            return;
        }
        // 固定使用720p
        ProtoWrap.VrMonitorRequest request = new ProtoWrap.VrMonitorRequest(mConfig.taskId,1280,720,mConfig.fps,mConfig.bitrateKbps);
        mChannel.send(request.toByteArray());
    }

    /**
     * Events sent to the owner; in the shown code, onSyncTask is the only one this class never
     * calls.
     */
    public interface LarkCoreClientEvents {
        /**
         * Reported once per connect() while a callback exists, either by the probe or directly
         * when there is no alternate address.
         */
        void onChooseAppServerIpFinished(String appServerIp);

        void onConnected();

        void onClose();

        void onError(String desc);

        void onSyncTask();

        void onLoginSuccess(int uid);

        void onWebRtcOfferAnswer(String type, String sdp);

        void onWebRtcIcecandidate(String sdpMid, int sdpMLineIndex, String candidate);

        void onAllowStreaming();

        void onAllowVrStreaming(int port);

        void onAppClose();
    }
}
