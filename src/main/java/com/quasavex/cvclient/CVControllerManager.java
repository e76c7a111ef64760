/*
 * Keeps a left and a right CVController in step with a controller service reached through
 * ControllerClient. bindService registers a callback, and most callback events become Messages
 * posted to a Handler on the main looper, which updates connection state, handness and which
 * controller counts as main or sub, then tells the listener. Binding succeeds first, then the
 * handler starts the service's controller thread, and the thread-started message makes the first
 * main/sub choice. The static sensor flags set by enable6Dof are shared by every instance and are
 * passed to the service whenever the thread is started or stopped.
 */
package com.quasavex.cvclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quasavex.picovrlib.cvcontrollerclient.BindControllerCallback;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.psmart.vrlib.VrActivity;

public class CVControllerManager {
    private final static String TAG = "CVControllerManager";
    private Context context;

    /**
     * Static, so one call to isReal6Dof_and_Neck changes them for every instance; this class only
     * writes them.
     */
    static public boolean is6dof = true;
    static public boolean isNeck = true;


    /**
     * 1 means enabled and 0 disabled, as written by enable6Dof. Each new manager resets both to 1,
     * which also affects existing instances.
     */
    static public int headSensorState;
    static public int handSensorState;
    /**
     * Set to true only when the handler processes msgBindSuccess, not when bindService is called.
     * Cleared by unbindService. It gates unbind, start and stop.
     */
    private boolean isBound;
    private CVController leftController;
    private CVController rightController;
    /**
     * These only ever point at leftController or rightController. They are swapped by the
     * thread-start and main-change messages.
     */
    private CVController mainController;
    private CVController subController;
    private CVControllerListener listener;
    public boolean autoUpdate;

    private final static int msgBindSuccess = 1001;
    private final static int msgUnbindSuccess = 1002;
    private final static int msgStateChanged = 1003;
    private final static int msgThreadStarted = 1004;
    private final static int msgMainChanged = 1005;

    public static final int CV2_TYPE = 4;

    /**
     * Runs on the main looper, so service events change controller fields on the main thread, in
     * the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgBindSuccess:
                    isBound = true;
                    PLOG.I(TAG, "bind success, isBind = " + isBound);

                    // The thread starts with the sensor states as they are at this moment, so
                    // enable6Dof must be called before binding to take effect at first start.
                    ControllerClient.setUnityVersion("2.8.0.0");
                    ControllerClient.startControllerThread(headSensorState, handSensorState);

                    // Replaces the headSensorState value the constructor gave both controllers
                    // with the hand flag.
                    leftController.setHandSensorState(handSensorState);
                    rightController.setHandSensorState(handSensorState);
                    break;
                case msgUnbindSuccess:
                    PLOG.E(TAG, "unbind success, isBind = " + isBound);
                    // unbindService does work only while isBound is still true; the listener is
                    // told the binding failed either way.
                    unbindService();
                    if (listener != null)
                        listener.onBindFail();
                    break;
                case msgStateChanged: {
                    // Read again for each message, so a change in the activity's handness setting
                    // takes effect on the next event.
                    int pvrHandness = VrActivity.getPvrHandness(context);
                    PLOG.I(TAG, "controller state changed " + msg.arg1 + " " + msg.arg2);
                    // arg1 is the serial number (0 left, 1 right) and arg2 the new state, as
                    // packed in controllerConnectStateChanged.
                    if (msg.arg1 == 0) {
                        leftController.updateConnectState();
                        leftController.state = msg.arg2;
                        leftController.ability = ControllerClient.getControllerAbility(leftController.serialNum);

                        // In CV2 mode, if this hand just disconnected while the other stays
                        // connected, both take the configured handness. If both are now connected,
                        // left gets 1 and right 0. Any other combination leaves handness as it
                        // was.
                        if (ControllerClient.getType() == CV2_TYPE) {
                            if (msg.arg2 == CVController.DISCONNECT && rightController.getConnectState() == CVController.CONNECT) {
                                //只连上右手，使用右手配置
                                leftController.setHandness(pvrHandness);
                                rightController.setHandness(pvrHandness);
                            } else if (msg.arg2 == CVController.CONNECT && rightController.getConnectState() == CVController.CONNECT) {
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                            }
                        }

                    } else if (msg.arg1 == 1) {
                        rightController.updateConnectState();
                        rightController.state = msg.arg2;
                        rightController.ability = ControllerClient.getControllerAbility(rightController.serialNum);

                        if (ControllerClient.getType() == CV2_TYPE) {
                            if (msg.arg2 == CVController.DISCONNECT && leftController.getConnectState() == CVController.CONNECT) {
                                //只连上左手，使用左手配置
                                leftController.setHandness(pvrHandness);
                                rightController.setHandness(pvrHandness);
                            } else if (msg.arg2 == CVController.CONNECT && leftController.getConnectState() == CVController.CONNECT) {
                                leftController.setHandness(1);
                                rightController.setHandness(0);
                            }
                        }
                    } else {
                        PLOG.E(TAG, "error! msgStateChange arg1 = " + msg.arg1);

                    }

                    // Reached even for an unknown arg1, so the listener also sees invalid indices.
                    if (listener != null)
                        listener.onConnectStateChanged(msg.arg1, msg.arg2);
                }
                break;
                case msgThreadStarted:
                    PLOG.I(TAG, "controller thread started");

                    //当前连接状态
                    leftController.updateConnectState();
                    rightController.updateConnectState();

                    // Ignored in CV2 mode, where left is always made main.
                    int mainIndex = ControllerClient.getMainControllerIndex();
                    int pvrHandness = VrActivity.getPvrHandness(context);

                    // Example in CV2 mode: with pvrHandness 1 and one controller disconnected,
                    // both get handness 1. With both connected, left gets 1 and right gets 0,
                    // whatever the setting.
                    if (ControllerClient.getType() == CV2_TYPE) {
                        PLOG.I(TAG, "main controller changed " + " ControllerClient.getType() " + CV2_TYPE);
                        mainController = leftController;
                        subController = rightController;
                        if (leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT) {
                            leftController.setHandness(pvrHandness);
                            rightController.setHandness(pvrHandness);
                            PLOG.D(TAG, "++++++++++  msgThreadStart one controller disconnnect");
                        } else {
                            leftController.setHandness(1);
                            rightController.setHandness(0);
                            PLOG.D(TAG, "++++++++++  msgThreadStart two controller connnect");
                        }
                    } else if (mainIndex == 0) {
                        mainController = leftController;
                        subController = rightController;
                        // The main controller takes the configured handness and the sub the other
                        // value. For example, pvrHandness 0 gives left 0 and right 1. A setting
                        // outside 0 and 1 leaves the sub's handness unchanged.
                        leftController.setHandness(pvrHandness);
                        if(pvrHandness == 0) {
                            rightController.setHandness(1);
                        } else if(pvrHandness == 1) {
                            rightController.setHandness(0);
                        }
                    } else if (mainIndex == 1) {
                        mainController = rightController;
                        subController = leftController;

                        rightController.setHandness(pvrHandness);
                        if(pvrHandness == 0) {
                            leftController.setHandness(1);
                        } else if(pvrHandness == 1) {
                            leftController.setHandness(0);
                        }
                    } else {
                        // An unexpected index keeps the previous main/sub assignment and handness.
                        PLOG.E(TAG, "getMainControllerIndex is " + mainIndex);
                    }
                    if (listener != null)
                        listener.onThreadStart();
                    break;
                case msgMainChanged: {
                    PLOG.I(TAG, "main controller changed ");
                    // arg1 here is the serial number from onMainControllerSerialNumChanged.
                    int pvrHandness1 = VrActivity.getPvrHandness(context);
                    if (ControllerClient.getType() == CV2_TYPE) {
                        PLOG.I(TAG, "main controller changed " + " ControllerClient.getType() " + CV2_TYPE);
                        if (leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT) {
                            leftController.setHandness(pvrHandness1);
                            rightController.setHandness(pvrHandness1);
                            PLOG.D(TAG, "++++++++++  msgMainCtrChanged one controller disconnnect");
                        } else {
                            leftController.setHandness(1);
                            rightController.setHandness(0);
                            PLOG.D(TAG, "++++++++++  msgMainCtrChanged two controller connnect");
                        }
                    } else {
                        // Outside CV2 mode, the serial number decides which controller becomes
                        // main. An unknown value keeps the previous pair.
                        if (msg.arg1 == 0) {
                            mainController = leftController;
                            subController = rightController;
                            leftController.setHandness(pvrHandness1);
                            if(pvrHandness1 == 0) {
                                rightController.setHandness(1);
                            } else if(pvrHandness1 == 1) {
                                rightController.setHandness(0);
                            }

                        } else if (msg.arg1 == 1) {
                            mainController = rightController;
                            subController = leftController;
                            rightController.setHandness(pvrHandness1);
                            if(pvrHandness1 == 0) {
                                leftController.setHandness(1);
                            } else if (pvrHandness1 == 1) {
                                leftController.setHandness(0);
                            }
                        } else {
                            PLOG.E(TAG, "msgMainCtrChanged index is " + msg.arg1);
                        }
                        // Applied after the branch above, so it sets the final handness even when
                        // arg1 was unknown. A setting outside 0 and 1 falls back to main 0 and sub
                        // 1. For example, pvrHandness 1 with arg1 0 ends with left 1 and right 0.
                        if (pvrHandness1 != 0 && pvrHandness1 != 1) {
                            mainController.setHandness(0);
                            subController.setHandness(1);
                        } else {
                            mainController.setHandness(pvrHandness1);
                            subController.setHandness(1 - pvrHandness1);
                        }
                    }
                    if (listener != null) {
                        listener.onMainControllerChanged(msg.arg1);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Handed to ControllerClient by bindService and startControllerThread, and cleared by
     * unbindService and stopControllerThread.
     */
    private BindControllerCallback callback = new BindControllerCallback() {
        @Override
        public void bindSuccess() {
            handler.sendEmptyMessage(msgBindSuccess);
            // The listener hears of success before the handler has handled msgBindSuccess, so
            // isBound may still be false inside onBindSuccess.
            if (listener != null)
                listener.onBindSuccess();
        }

        @Override
        public void unbindSuccess() {
            handler.sendEmptyMessage(msgUnbindSuccess);
        }

        @Override
        public void onMainControllerSerialNumChanged(int serialNum) {
            // obtainMessage takes a Message from the platform pool, bound to this handler.
            Message msg = handler.obtainMessage();
            msg.what = msgMainChanged;
            msg.arg1 = serialNum;
            handler.sendMessage(msg);
        }

        @Override
        public void controllerConnectStateChanged(int serialNum, int state) {
            Message msg = handler.obtainMessage();
            msg.what = msgStateChanged;
            msg.arg1 = serialNum;
            msg.arg2 = state;
            // Delayed by 50 ms, so a thread-start or main-change message posted within that window
            // is handled before this state change.
            handler.sendMessageDelayed(msg, 50);
        }

        @Override
        public void onControllerThreadStarted() {
            handler.sendEmptyMessage(msgThreadStarted);
        }

        @Override
        public void onHandNessChanged(int handness) {
            // On the main thread, as the other changes. Outside CV2 mode main takes the handness
            // and sub the other one, as on a main controller change.
            handler.post(() -> {
                if (ControllerClient.getType() != CV2_TYPE) {
                    mainController.setHandness(handness);
                    subController.setHandness(1 - handness);
                } else if (leftController.getConnectState() == CVController.DISCONNECT || rightController.getConnectState() == CVController.DISCONNECT) {
                    leftController.setHandness(handness);
                    rightController.setHandness(handness);
                    PLOG.D(TAG, "++++++++++  onHandNessChanged one controller disconnnect");
                } else {
                    leftController.setHandness(1);
                    rightController.setHandness(0);
                    PLOG.D(TAG, "++++++++++  onHandNessChanged two controller connnect");
                }
            });
        }

        @Override
        public void onCVChannelChanged(int serialNum, int channel) {
            // Not routed through the handler, so the listener runs on the thread that delivered
            // the callback.
            if (listener != null)
                listener.onChannelChanged(serialNum, channel);
        }

    };

    public CVControllerManager(Context context) {
        this.context = context;
        isBound = false;
        autoUpdate = true;
        // Left is serial 0 and starts as main with handness 0; right is serial 1, sub, with
        // handness 1, until the service reports otherwise.
        leftController = new CVController(this.context);
        mainController = leftController;
        rightController = new CVController(this.context);
        subController = rightController;
        leftController.serialNum = 0;
        rightController.serialNum = 1;
        leftController.setHandness(0);
        rightController.setHandness(1);

        headSensorState = 1;
        handSensorState = 1;

        // Both get headSensorState (just reset to 1) as their hand sensor state; msgBindSuccess
        // later replaces it with handSensorState.
        leftController.setHandSensorState(headSensorState);
        rightController.setHandSensorState(headSensorState);
    }

    public void SetIsEnbleHomeKey(boolean enable) {
        leftController.CVControllerSetIsEnbleHomeKey(enable);
        rightController.CVControllerSetIsEnbleHomeKey(enable);
    }

    /**
     * Only stores the flags. The service sees them at the next start or stop of the controller
     * thread.
     */
    public void enable6Dof(boolean head, boolean hand) {
        headSensorState = head ? 1 : 0;
        handSensorState = hand ? 1 : 0;
    }

    public void bindService() {
        // Skipped when already bound or when the service is not installed; both cases log the same
        // message.
        if (!isBound && ControllerClient.isControllerServiceExisted(context)) {
            PLOG.I(TAG, "bindService enter");
            ControllerClient.registerBindCallback(callback);
            ControllerClient.bindControllerService(context);
        } else {
            PLOG.I(TAG, "cvservice already binded");
        }
    }

    public void unbindService() {
        if (isBound) {
            PLOG.I(TAG, "unbindService enter");
            // The thread is stopped before the callback is cleared and the service unbound, and
            // isBound is cleared at once without waiting for unbindSuccess.
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            ControllerClient.registerBindCallback(null);
            ControllerClient.unbindControllerService(context);
            isBound = false;
        } else {
            PLOG.I(TAG, "cvservice already unbinded");
        }

    }

    /**
     * Registers the callback again because stopControllerThread cleared it; connection states are
     * refreshed first so they are current before new events arrive.
     */
    public void startControllerThread() {
        if (isBound) {
            leftController.updateConnectState();
            rightController.updateConnectState();
            ControllerClient.registerBindCallback(callback);
            ControllerClient.startControllerThread(headSensorState, handSensorState);
        }
    }

    public void stopControllerThread() {
        if (isBound) {
            ControllerClient.stopControllerThread(headSensorState, handSensorState);
            ControllerClient.registerBindCallback(null);
        }
    }

    public void setListener(CVControllerListener listener) {
        this.listener = listener;
    }

    public CVController getMainController() {
        return mainController;
    }

    /**
     * Both controllers get the same headset data, and neither is sent to the SDK until both are
     * updated.
     */
    public void updateControllerData(float[] hmdData) {
        PLOG.D(TAG, mainController + "  " + leftController);
        leftController.updateData(hmdData);
        rightController.updateData(hmdData);

        leftController.set2sdk();
        rightController.set2sdk();
    }

    public CVController getSubController() {
        return subController;
    }

    public void isReal6Dof_and_Neck(boolean is6Dof, boolean isneek) {
        is6dof = is6Dof;
        isNeck = isneek;
    }

    public CVController getLeftController() {
        return leftController;
    }

    public CVController getRightController() {
        return rightController;
    }

    /**
     * Outside CV2 mode, index 0 means the main controller and any other index the sub, translated
     * to a serial number. For example, with right as main, index 0 becomes 1 and index 1 becomes
     * 0. In CV2 mode the index is passed on unchanged.
     */
    public int[] getControllerKeyEventUEExt(int index){
        if(ControllerClient.getType() != CV2_TYPE) {
            if ((index == 0 && mainController == leftController) || (index != 0 && subController == leftController)) {
                index = 0;
            } else {
                index = 1;
            }
        }
        return ControllerClient.getControllerKeyEventUnityExt(index);

    }
}
