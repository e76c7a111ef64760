/*
 * Exposes a bound Android controller service as static methods. bindControllerService asks the
 * system to bind and sets serviceBound, and onServiceConnected later stores the msCVService stub,
 * registers a callback that passes five kinds of events to the registered BindControllerCallback,
 * and then reports bindSuccess. Every method that calls the service first checks both msCVService
 * and serviceBound, and when either check fails or the call throws, most of them log and return a
 * fixed default (-1, 0, false or a zero-filled array) instead of throwing.
 * getControllerKeyEventUnityExt polls key arrays and turns them into a 67-int frame of per-key
 * press, release, long-press and click flags plus swipe and touch-region codes, keeping per-slot
 * state between calls. Other helpers read system properties through reflection, check that the
 * service package is installed, start the home screen and step the media volume.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService;
import com.quasavex.picovrlib.cvcontrollerlib.ICVAIDLServiceCallback;

import java.lang.reflect.Method;

public class ControllerClient  {
    public static final String TAG = "ControllerClient";
    public static final String ACION_CONTROLLER_SERVICE_BINDED = "com.quasavex.picovrlib.broadcast.controller.service.binded";
    public static final String ACION_CONTROLLER_SERVICE_UNBINDED = "com.quasavex.picovrlib.broadcast.controller.service.unbinded";
    /**
     * bindControllerService uses this action together with
     * setPackage(CONTROLLER_SERVICE_PACKAGE_NAME). Android 5 and later reject bindService with an
     * implicit service intent, so the package is what makes the binding possible.
     */
    public static final String ACTION_CONTROLLER_SERVICE = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService";

    public static final String CONTROLLER_SERVICE_PACKAGE_NAME = "com.quasavex.picovrlib.cvcontroller";

    /**
     * Only passed to isServiceExisted, whose answer comes from the package check alone.
     */
    public static final String CONTROLLER_SERVICE_CLASS_NAME = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerService";

    /**
     * Every wrapper checks serviceBound as well as this field, which stays null until the service
     * connects and is cleared when it goes away or is unbound.
     */
    public static CVControllerAIDLService msCVService;

    // set while the service is bound, from bindService to unbindControllerService
    private static boolean serviceBound = false;

    /**
     * Holds a single listener, and each registerBindCallback replaces the previous one. It may be
     * null, so every place that forwards an event checks for null first.
     */
    private static BindControllerCallback bindCallback;
    /**
     * Created lazily by the first turnDownVolume or turnUpVolume call and kept for all later
     * calls.
     */
    private static AudioManager audioManager;
    /**
     * One static connection object serves all bindings, because unbindService must receive the
     * same instance that was passed to bindService.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.i(TAG, "scv ServiceConnection Connected ");
            // asInterface turns the raw binder into the typed proxy that every wrapper below
            // calls. Until this runs, msCVService stays null, even though serviceBound may already
            // be true from bindService.
            msCVService = CVControllerAIDLService.Stub.asInterface(iBinder);
            serviceBound = true;
            try {
                // A new callback stub is registered on every connection, including a reconnection
                // after onServiceDisconnected. The service calls these methods through binder, so
                // they can run off the main thread.
                msCVService.registerCallback(new ICVAIDLServiceCallback.Stub() {
                    // This method and every feedback method down to feedbackControllerNDIVersion
                    // have empty bodies, so those events arrive here and go no further.
                    @Override
                    public void feedbackControllerBlePacketLossRate(int controllerNumber,
                            float rate) {

                    }

                    @Override
                    public void feedbackControllerStatus(int DataFlag) {

                    }

                    @Override
                    public void feedbackControllerBusyStatus(int IsSuppressNDIKeyEvent) {

                    }

                    @Override
                    public void feedbackControllerDeviceVersionSN(int cvControllerIndex,
                            String versionSN) {

                    }

                    @Override
                    public void feedbackControllerDeviceVersion(int cvControllerIndex,
                            String version) {

                    }

                    @Override
                    public void feedbackControllerDeviceBleMac(int cvControllerIndex,
                            String bleMac) {

                    }

                    @Override
                    public void feedbackControllerControllerSn(int cvControllerIndex,
                            String sn) {

                    }

                    @Override
                    public void feedbackDeviceInfo(String DeviceMac, String DeviceName,
                            int ControllerNum) {

                    }

                    @Override
                    public void feedbackControllerUniqueIdentifier(String value) {

                    }

                    @Override
                    public void feedbackControllerUnbind(int cvControllerIndex) {

                    }

                    @Override
                    public void feedbackControllerCombinedKeyUnbind(int cvControllerIndex) {

                    }

                    @Override
                    public void feedbackOTAComplete(int type) {

                    }

                    @Override
                    public void feedbackControllerOTAErroCode(int cvControllerIndex, int type,
                            int errorCode) {

                    }

                    @Override
                    public void feedbackControllerOTAProgress(int cvControllerIndex, int type,
                            int progress) {

                    }

                    @Override
                    public void feedbackControllerOTAStatusCode(int cvControllerIndex,
                            int statusCode) {

                    }

                    @Override
                    public void feedbackStationOTAErroCode(int errorCode) {

                    }

                    @Override
                    public void feedbackStationOTAProgress(int progress) {

                    }

                    @Override
                    public void feedbackControllerNDIVersion(int cvControllerIndex,
                            String versionInfo) {

                    }

                    @Override
                    public void feedbackConnectStatus(final int number, final int statu) {
                        // A listener may be registered at any time or never, so each forward
                        // checks for null at the moment the event arrives instead of relying on an
                        // earlier check.
                        if (bindCallback != null){
                            bindCallback.controllerConnectStateChanged(number, statu);
                        }
                    }

                    @Override
                    public void feedbackHandNessSerialNumChanged(int sn){
                        if (bindCallback != null) {
                            bindCallback.onHandNessChanged(sn);
                        }
                    }

                    @Override
                    public void feedbackMainControllerSerialNumChanged(int sn){
                        if (bindCallback != null){
                            bindCallback.onMainControllerSerialNumChanged(sn);
                        }
                    }

                    @Override
                    public void feedbackControllerThreadStarted(){
                        if (bindCallback != null){
                            bindCallback.onControllerThreadStarted();
                        }
                    }

                    @Override
                    public void feedbackDeviceChannel(int sn, int channel) {
                        if (bindCallback != null){
                            bindCallback.onCVChannelChanged(sn, channel);
                        }
                    }

                });
            } catch (RemoteException e) {
                // If registration fails, msCVService stays set and bindSuccess below still runs.
                // The wrappers then work, but no events get forwarded.
                e.printStackTrace();
            }

            if (bindCallback != null)
                bindCallback.bindSuccess();
        }


        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "scv ServiceConnection Disconnected ");
            // Clearing the stub makes every wrapper return its default until the next connection.
            // The binding stays until unbindControllerService.
            msCVService = null;
            // unbindSuccess is reported only for a connection lost on the service side. An
            // explicit unbind never reaches here.
            if (bindCallback != null) {
                bindCallback.unbindSuccess();
            }
        }
    };


    /**
     * Answers whether the controller service package is installed and logs the result. It does not
     * tell whether a binding exists.
     */
    public static boolean isControllerServiceExisted(Context context) {
        boolean isserviceexists = isServiceExisted(context, CONTROLLER_SERVICE_CLASS_NAME, CONTROLLER_SERVICE_PACKAGE_NAME);
        Log.d(TAG, "isServiceExist " + isserviceexists);
        return isserviceexists;
    }


    /**
     * Key values from the previous call, one row of 13 per slot. The next call compares against
     * them to find press and release edges.
     */
    static int[][] keyStates = new int[2][13];
    /**
     * Time in milliseconds of the most recent press per slot and key. A value of 0 means no press
     * is waiting for a click or long-press decision.
     */
    static long[][] keyPressTimes = new long[2][13];

    /**
     * Must be called once per frame for each controller: edges are found by comparing with the
     * values stored on the previous call, so a second call in the same frame sees no change. It
     * reads 9 key values and 4 second-generation key values, joins them into 13, and emits 5
     * columns per key: the raw value, press, release, long press and click.
     */
    public static int[] getControllerKeyEventUnityExt(int index){
        // Any non-zero index maps to slot 1, so indexes 1 and 2 share the same stored key state
        // and swipe helpers.
        int slot = (index != 0)?1:0;

        // Nine zeros stand in when the service is not connected. The remote reply replaces this
        // array as it stands.
        int[] eventOri = new int[9];
        if(msCVService != null && serviceBound){
            try {
                eventOri = msCVService.getControllerKeyEvent(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // When unbound, this returns four zeros, so the joined array still has 9 + 4 = 13 entries.
        int[] cv2Event = getCV2ControllerKeyEvent(index);
        int[] event = new int[13];
        // The first array fills event[0..8] and the second fills event[9..12]. This layout holds
        // when the lengths are the default 9 and 4.
        System.arraycopy(eventOri, 0, event, 0, eventOri.length);
        System.arraycopy(cv2Event, 0, event, eventOri.length, cv2Event.length);
        // Slot 7 is reduced to 0 or 1, with 170 as the cut-off, so it can go through the same 0/1
        // edge logic as the other keys. For example, 200 becomes 1, and 170 becomes 0.
        if(event[7] > 170){
            event[7] = 1;
        }
        else{
            event[7] = 0;
        }
        // Thirteen keys by five columns: [0] raw value, [1] press edge, [2] release edge, [3] long
        // press, [4] click.
        int[][] result = new int[13][5];

        for(int i = 0; i < 13; i++){
            result[i][0] = event[i];
            // Slots 0 and 1 and the last slot of the first array (index 8 when it has 9 values)
            // keep only their raw value in column 0. Their event flags stay 0.
            if(i == 0|| i == 1|| i == eventOri.length -1)
                continue;
            // Edges are found only for a 0-to-1 or 1-to-0 change. Any other value, such as 2,
            // produces neither a press nor a release.
            result[i][1] = (keyStates[slot][i] == 0 && event[i] == 1)?1:0;
            result[i][2] = (keyStates[slot][i] == 1 && event[i] == 0)?1:0;
            // The press time stored here starts both the click window and the long-press timer.
            if(result[i][1] == 1)
                keyPressTimes[slot][i] = System.currentTimeMillis();
            // This time is read after the press time was stored, so on the frame of the press the
            // elapsed time is about 0, and no long press can fire in that same frame.
            long tsLong = System.currentTimeMillis();
            if(result[i][2] == 1){
                // A release within 500 ms counts as a click. For example, a press at t=1000 and a
                // release at t=1300 give 300 < 500, so column 4 becomes 1 and the timer is
                // cleared.
                if(keyPressTimes[slot][i] != 0 && tsLong - keyPressTimes[slot][i] < 500){
                    keyPressTimes[slot][i] = 0;
                    result[i][4] = 1;
                }
                else if(keyPressTimes[slot][i] == 0){
                    // This branch runs when the timer was already cleared, typically by a long
                    // press. The release stays flagged, but no click is added.
                    result[i][2] = 1;
                    keyPressTimes[slot][i] = 0;
                }
            }
            // A key held for 500 ms or more is marked as a long press once, and the cleared timer
            // stops it from firing again. For example, with a press at t=1000, the frame at t=1520
            // sets column 3, and a later release sets only column 2.
            if(keyPressTimes[slot][i] != 0 && tsLong - keyPressTimes[slot][i] >= 500){
                result[i][3] = 1;
                keyPressTimes[slot][i] = 0;
            }
        }

        // The raw values of all 13 keys are saved for the next call's edge comparison. This
        // happens after the loop so that the comparisons above use the previous frame's values.
        System.arraycopy(event, 0, keyStates[slot], 0, 13);

        int swipe = 0;
        // getType returns 3 when the service is not connected. In that case, and for any type
        // other than 4, the quick-swipe detector is used instead of the rocker-style one.
        int type = getType();
        if(type == 4){
            swipe = getControllerSwipeEvent(eventOri[0], eventOri[1], slot);
        }
        else{
            swipe = getSwipeDirection(eventOri[0], eventOri[1], slot);
        }
        // eventOri[4] is used as the touch flag, and eventOri[0] and eventOri[1] are used as the x
        // and y of the touch.
        int touch = getTouchRegion(eventOri[4], eventOri[0], eventOri[1]);

        // Flattened key by key: key i, column j is at i*5+j, so the click flag of key 3 is
        // out[19]. Entries 65 and 66 carry the swipe and touch codes.
        int[] out = new int[13 * 5 + 2];
        for(int i = 0; i < 13; i++)
            for(int j = 0; j <  5; j++){
                out[i * 5 + j] = result[i][j];
            }
        out[65] = swipe;
        out[66] = touch;

        return out;
    }

    public static final String EXTRA_FROM_HOME_KEY = "android.intent.extra.FROM_HOME_KEY";


    /**
     * Splits a 0..255 touch pad into four border zones. It returns 1 for the high-x band, 2 for
     * the low-x band, 3 for the low-y band and 4 for the high-y band. The centre, the corners and
     * an untouched pad give 0. For example, (200,120) gives 1 and (128,128) gives 0.
     */
    private static int getTouchRegion(int touchEvent, int x, int y){
        if(touchEvent == 0) return 0;

        // The checks run in order, so a point on a shared border goes to the first zone that
        // matches. For example, (82,100) gives 2, and (172,100) gives 1.
        if(x >= 172 && x <= 255){
            if(y >= 82 && y <= 172)
                return 1;
        }
        if(x >= 0 && x <= 82){
            if(y >= 82 && y <= 172)
                return 2;
        }
        if(x >= 82 && x <= 172){
            if(y >= 0 && y <= 82)
                return 3;
        }
        if(x >= 82 && x <= 172){
            if(y >= 172&& y <= 255)
                return 4;
        }
        return 0;
    }
    /**
     * Entries 0 and 1 serve getControllerSwipeEvent for slots 0 and 1. Entries 2 and 3 serve
     * getSwipeDirection, which adds 2 to the slot. Each entry carries its own touch and timing
     * state between frames.
     */
    static Utils.SwipeDataHelper[] swipeDataHelpers = new Utils.SwipeDataHelper[2 * 2];
    static {
        swipeDataHelpers[0] = new Utils.SwipeDataHelper(1);
        swipeDataHelpers[1] = new Utils.SwipeDataHelper(1);
        swipeDataHelpers[2] = new Utils.SwipeDataHelper(0);
        swipeDataHelpers[3] = new Utils.SwipeDataHelper(0);
    }


    /**
     * Replaces any earlier listener. Events that arrive before this call are not replayed.
     */
    public static void registerBindCallback(BindControllerCallback callback) {
        bindCallback = callback;
        Log.i(TAG, "register bind callback");
    }

    /**
     * bindService only requests the binding. The stub arrives later in onServiceConnected, so
     * wrappers called in between see a null msCVService and return their defaults. The context is
     * also kept for startLauncher and for unbinding.
     */
    public static void bindControllerService(Context context) {
        mContext = context;
        Intent it = new Intent(ACTION_CONTROLLER_SERVICE);
        it.setPackage(CONTROLLER_SERVICE_PACKAGE_NAME);
        // The return value reflects only whether the system accepted the request. BIND_AUTO_CREATE
        // starts the service if it is not running yet.
        serviceBound = context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Bind CVControllerAIDLService.");
    }

    /**
     * serviceBound is true from a successful bindService on, so an unbind before the connection
     * arrives, or after the service went away, still releases the binding. The guard avoids the
     * IllegalArgumentException unbindService throws for a connection that is not bound.
     * unbindService does not trigger onServiceDisconnected, so no unbindSuccess comes from here.
     */
    public static void unbindControllerService(Context context) {
        mContext = context;
        if (serviceBound) {
            mContext.unbindService(serviceConnection);
            msCVService = null;
            serviceBound = false;
            Log.d(TAG, "unBind CVControllerAIDLService.");
        } else {
            Log.d(TAG, "CVControllerAIDLService already unbinded.");
        }
    }

    /**
     * Does nothing when the service is not connected.
     */
    public static void setIsEnbleHomeKey(boolean enbleHomeKey) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.setIsEnbleHomeKey(enbleHomeKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }



    // true only when both see-through properties are set to a non-zero value
    public static boolean getBoundaryEnableStatus() {
        // A missing property or a failed read gives -1, which is non-zero, so an unset property
        // does not turn the status off.
        if (getSystemPropertyInt("persist.pvrcon.seethrough.enable") == 0)
            return false;
        return getSystemPropertyInt("pvr.config.seethrough.enable") != 0;
    }


    /**
     * Returns the property as an int, or -1 when it is unset, when it is not a number, or when
     * reflection fails.
     */
    private static int getSystemPropertyInt(String property) {
        int sysPropEnable = -1;
        try {
            // android.os.SystemProperties is a hidden platform class, so it is reached through
            // reflection rather than called directly.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            // get(key, default) is static, so the receiver passed to invoke is ignored. The "-1"
            // default makes an unset property parse to -1, and a non-numeric value throws
            // NumberFormatException, which the catch below absorbs.
            sysPropEnable = Integer.parseInt((String) method.invoke(systemProperties, property, "-1"));
            Log.i(TAG, property + " is " + sysPropEnable);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        Log.i(TAG, "getSystemprop " + sysPropEnable);
        return sysPropEnable;
    }


    /**
     * The result depends only on whether packageName is installed.
     */
    public static boolean isServiceExisted(Context context, String className, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /**
     * Returns false for a null or empty name without asking the package manager.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        if (packagename == null || packagename.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, so the catch is
            // the normal path for a package that is absent.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }


    /**
     * Set by bindControllerService and unbindControllerService. startLauncher reads it, so one of
     * those must have run before the launcher can be started.
     */
    public static Context mContext;
    public static void startLauncher() {
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>Launcher will be launched.");

        // A MAIN intent with the HOME category resolves to the home screen. FLAG_ACTIVITY_NEW_TASK
        // is needed because the stored context need not be an Activity.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The extra goes on a copy, so the base intent is left unchanged.
        Intent intentDialog = new Intent(intent);
        intentDialog.putExtra(EXTRA_FROM_HOME_KEY, true);
        mContext.startActivity(intentDialog);
    }

    /**
     * Only sends the request and returns nothing. When the service is not connected, the call is
     * logged and dropped.
     */
    public static void getControllerVersionAndSN(int controllerIndex){
        if(msCVService != null && serviceBound){

            try {
                Log.d(TAG, "call client getControllerVersionAndSN");
                msCVService.queryControllerVersionSN(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerVersionAndSN cause CvService not binded.");
        }
    }

    public static void setControllerShutdown(int controllerIndex){
        if(msCVService != null && serviceBound){

            try {
                Log.d(TAG, "call client setControllerShutdown(" + controllerIndex + ")");
                msCVService.setControllerShutdown(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerShutdown cause CvService not binded.");
        }
    }

    /**
     * Forwards the index as the main controller serial number. A change made by the service is
     * reported through feedbackMainControllerSerialNumChanged and the listener's
     * onMainControllerSerialNumChanged.
     */
    public static void setMainController(int controllerIndex){
        if(msCVService != null && serviceBound){

            try {
                msCVService.setMainControllerSerialNum(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setMainController cause CvService not binded.");
        }
    }


    /**
     * Returns -1 both when the service is not connected and when the remote call fails, so callers
     * cannot tell these two cases apart.
     */
    public static int getMainControllerIndex(){
        int sn = -1;
        if(msCVService != null && serviceBound){

            try {
                sn = msCVService.getMainControllerSerialNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getMainControllerIndex cause CvService not binded.");
        }
        return sn;
    }


    public static void setControllerUnbind(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client setControllerUnbind(" + controllerIndex + ")");
                msCVService.setControllerUnbind(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setControllerUnbind cause CvService not binded.");
        }
    }

    /**
     * Like the other void commands here, a RemoteException is only printed, so the caller gets no
     * sign of failure.
     */
    public static void enterPairMode(int stationIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client enterPairMode(" + stationIndex + ")");
                msCVService.enterPairMode(stationIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not enterPairMode cause CvService not binded.");
        }
    }

    /**
     * Both MAC strings go into the log before they are sent.
     */
    public static void enterUSBPairMode(String leftMac, String rightMac){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client enterUSBPairMode( bleMac1 " + leftMac + " bleMac2 " + rightMac + ")");
                msCVService.enterUSBPairMode(leftMac, rightMac);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not enterUSBPairMode cause CvService not binded.");
        }
    }

    public static void interruptStationPairMode(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client interruptStationPairMode");
                msCVService.interruptPairMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not interruptStationPairMode cause CvService not binded.");
        }
    }

    public static void setStationRestart(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client setStationRestart");
                msCVService.setStationRestart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setStationRestart cause CvService not binded.");
        }
    }

    public static void setRFFixedFrequency(int frequency){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client setRFFixedFrequency");
                msCVService.setRFFixedFrequency(frequency);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setRFFixedFrequency cause CvService not binded.");
        }
    }

    /**
     * The request carries no reply here. Note that the log message for the unbound case names
     * resetHeadSensorForController.
     */
    public static void getControllerSnCode(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getControllerSnCode(" + controllerIndex + ")");
                msCVService.getControllerSn(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }
    }

    public static void getControllerUniqueID(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getControllerUniqueID");
                msCVService.queryUniqueIdentifier();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerUniqueID cause CvService not binded.");
        }
    }

    public static void getDeviceBleMac(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getDeviceBleMac(" + controllerIndex + ")");
                msCVService.getDeviceBleMac(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceBleMac cause CvService not binded.");
        }
    }

    public static void getDeviceVersion(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getDeviceVersion(" + controllerIndex + ")");
                msCVService.getDeviceVersion(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getDeviceVersion cause CvService not binded.");
        }
    }

    /**
     * Only stores and logs the name. Nothing else in this class reads gameObjectName.
     */
    public static void setGameObjectCallback(String name){
        gameObjectName = name;
        Log.d(TAG, "unityObjectName = " + gameObjectName);
    }

    static String gameObjectName = "";


    /**
     * Seven zeros are the default when the service is not connected or the call fails. Otherwise
     * the remote array is returned as it stands, with whatever length the service sends.
     */
    public static float[] getControllerSensorState(int controllerIndex){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerSensorState(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Uses the same seven-zero default as the sensor-state readers.
     */
    public static float[] getController6dofPose(int controllerIndex) {
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getController6dofPose(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Returns -1 as the failure value, which cannot be told apart from a real value of -1.
     */
    public static long getController6dofPoseTime(int controllerIndex) {
        if(msCVService != null && serviceBound){
            try {
                return msCVService.getController6dofPoseTime(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get getController6dofPoseTime cause CvService not binded.");
        }
        return -1;
    }


    public static float[] getControllerFixedSensorState(int controllerIndex){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerFixedSensorState(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Three zeros are the default here, unlike the seven used by the pose readers.
     */
    public static float[] getControllerDistanceInfo(int controllerIndex){
        float[] ret = {0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerDistanceInfo(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns -1 when the service is not connected or the call fails.
     */
    public static int getControllerConnectionState(int controllerIndex){
        int ret = -1;
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerConnectionState(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return ret;
    }

    public static int getCV2ControllerConnectionState(int controllerIndex){
        int ret = -1;
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getCV2ControllerConnectionState(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not get connectstate cause CvService not binded.");
        }
        return ret;
    }

    public static int getCtrlerPoseStateStatus(int controllerIndex){
        int ret = -1;
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getCtrlerPoseStateStatus(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not get CtrlerPoseStateStatus cause CvService not binded.");
        }
        return ret;
    }

    public static int getControllerBindingState(int controllerIndex){
        int ret = -1;
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerBindingState(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not get ControllerBindingState cause CvService not binded.");
        }
        return ret;
    }

    /**
     * This overload sends the preTime array to getControllerSensorData. Only the overload with one
     * argument calls getControllerSensorState.
     */
    public static float[] getControllerSensorState(int controllerIndex, float[] preTime){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerSensorData(controllerIndex, preTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Sends the given head array and prediction time. Without a connection, it returns seven
     * zeros.
     */
    public static float[] getControllerSensorStatePredict( int controllerIndex, float[] head, float preTime){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerSensorDataPredict(controllerIndex, head, preTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Without a connection, it returns seven zeros directly. The fallback below runs only on a
     * remote failure.
     */
    public static float[] getControllerSensorStateWithHeadDataAndPreTime(int controllerIndex){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerSensorStateWithHeadDataAndPreTime(controllerIndex);
            } catch (RemoteException e) {
                // On a RemoteException, it tries the transfer variant instead. That method checks
                // the connection again and returns seven zeros if its own call fails too.
                ret = getControllerSensorStateWithTransfer(controllerIndex);
            }
        }
        return ret;
    }


    public static float[] getControllerSensorStateWithTransfer(int controllerIndex){
        float[] ret = {0, 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerSensorDataTransfer(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Its default differs from the all-zero defaults elsewhere by having a 1 at index 3.
     */
    public static float[] getHeadSensorState(){
        float[] ret = {0, 0, 0, 1,0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getHeadSensorState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not  getHeadSensorState cause CvService not binded.");
        }
        return ret;
    }

    /**
     * Each call on the failure path returns a new array of three zeros, so callers may change the
     * result without affecting later calls.
     */
    public static float[] getControllerLinearVelocity(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.getControllerLinearVelocity(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get LinearVel cause CvService not binded.");
        }
        return new float[]{0f, 0f, 0f};
    }
    public static float[] getControllerAngularVelocity(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.getControllerAngularVelocity(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get gyro cause CvService not binded.");
        }
        return new float[]{0f, 0f, 0f};
    }
    public static float[] getControllerAcceleration(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.getControllerAcceleration(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get acc cause CvService not binded.");
        }
        return new float[]{0f, 0f, 0f};
    }
    /**
     * Sends the index and strength unchanged and performs no range check here.
     */
    public static void vibrateControllerStrength(int controllerIndex , int strength){
        if(msCVService != null && serviceBound){
            try {
                msCVService.vibrateControllerStrength(controllerIndex , strength);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not vibrateControllerStrength cause CvService not binded.");
        }
    }

    /**
     * The first log line is written on every call, before the connection check.
     */
    public static void vibrateCV2ControllerStrength(float freq , int strength , int duration){
        Log.i(TAG, "vibrateCV2ControllerStrength called success");
        if(msCVService != null && serviceBound){
            try {
                msCVService.vibrateCV2ControllerStrength(freq, strength, duration);
                Log.i(TAG, "vibrateCV2ControllerStrength ++++");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not vibrateCV2ControllerStrength cause CvService not binded.");
        }
    }

    /**
     * Also serves as the fallback of SetHeadDataAndPreTime.
     */
    public static void SetCenterTransfer(float[] euler, float[] center, int controllerNum){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client SetCenterTransfer");
                msCVService.SetCenterTransfer(euler, center, controllerNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not SetCenterTransfer cause CvService not binded.");
        }
    }

    /**
     * Returns the service's result, or -1 when the service is not connected or the call fails.
     */
    public static int setControllerChannel(int id , int channel){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.setControllerChannel(id , channel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    public static int setAllControllerChannel(int id, int channel){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.setAllControllerChannel(id , channel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  setAllControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * Calls the same remote method as getControllerChannel, but it catches only RemoteException.
     */
    public static int getCtrChannel(int id){if(msCVService != null && serviceBound){
        try {
            return msCVService.getCtrChannel(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    } else {
        Log.d(TAG, "Can not get getCtrChannel cause CvService not binded.");
    }
        return -1;
    }

    public static int resetChannel(){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.resetChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not  resetChannel cause CvService not binded.");
        }
        return -1;
    }


    /**
     * Because it catches Exception, runtime exceptions from the call also come back as -1.
     */
    public static int getControllerChannel(int id){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.getCtrChannel(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerChannel cause CvService not binded.");
        }
        return -1;
    }

    /**
     * Four zeros by default. getControllerKeyEventUnityExt relies on this length when it joins the
     * arrays.
     */
    public static int[] getCV2ControllerKeyEvent(int id){
        int[] ret = {0 , 0 , 0 , 0};
        if(msCVService != null && serviceBound){
            try {
                ret= msCVService.getCV2ControllerKeyEvent(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;

    }



    /**
     * Unlike the other array getters, this one also replaces a null reply with nine zeros.
     */
    public static int[] getControllerKeyEvent(int id){
        int[] ret = {0 , 0 , 0 , 0, 0, 0, 0, 0, 0};
        if(msCVService != null && serviceBound){
            try {
                ret = msCVService.getControllerKeyEvent(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret == null ? (new int[9]) : ret;
    }
    // rocker-style direction from the touch position: returns 1..4 while held at an edge
    // (repeating on a timer) and the last held direction on release, otherwise 0
    public static int getControllerSwipeEvent(final int x , final int y, int index){
        // index is the slot 0 or 1 from getControllerKeyEventUnityExt. This detector uses helpers
        // 0 and 1, which are separate from the quick-swipe helpers.
        swipeDataHelpers[index].touchPosition = new Utils.Position(x , y, 1);
        // A sample that isZeroValue counts as zero is treated as the finger being lifted and goes
        // to the release branch.
        if(!swipeDataHelpers[index].touchPosition.isZeroValue()){
            // The first touched sample records the start time and the down position. touchClock
            // keeps them fixed until reset() after the release.
            if(!swipeDataHelpers[index].touchClock){
                swipeDataHelpers[index].startTime = System.currentTimeMillis();
                swipeDataHelpers[index].touchDownPosition = swipeDataHelpers[index].touchPosition;
                swipeDataHelpers[index].touchClock = true;
            }
            swipeDataHelpers[index].touchUpPosition = swipeDataHelpers[index].touchPosition;

            // The edges are tested in this fixed order: y at least 225, then y at most 30, then x
            // at least 225, then x at most 30. A corner such as (240,240) therefore gives 4.
            if(swipeDataHelpers[index].touchUpPosition.y >= 225) {
                swipeDataHelpers[index].swipeDirectionState = 4;
                swipeDataHelpers[index].rockerState = true;
            }
            else if (swipeDataHelpers[index].touchUpPosition.y <= 30)
            {
                swipeDataHelpers[index].swipeDirectionState = 3;
                swipeDataHelpers[index].rockerState = true;
            }
            else if (swipeDataHelpers[index].touchUpPosition.x >= 225)
            {
                swipeDataHelpers[index].swipeDirectionState = 1;
                swipeDataHelpers[index].rockerState = true;
            }
            else if (swipeDataHelpers[index].touchUpPosition.x > 30)
            {
                // In the middle area, a direction reached earlier is kept. For example, touching
                // (128,240) sets 4, sliding back to (128,128) keeps 4, and the release then
                // returns 4.
                if (swipeDataHelpers[index].rockerState == false)
                    swipeDataHelpers[index].swipeDirectionState = 0;
            }
            else
            {
                swipeDataHelpers[index].swipeDirectionState = 2;
                swipeDataHelpers[index].rockerState = true;
            }

            // Counts down on each call. After rtime is set to 0.5 below, about every 34th call
            // (0.5 / 0.015 ≈ 33.3) while the finger rests on an edge returns that edge's code. All
            // other calls return 0.
            swipeDataHelpers[index].rtime -= 0.015;
            // On expiry the timer restarts even when the finger is in the middle area, and that
            // call returns 0.
            if (swipeDataHelpers[index].rtime <= 0) {
                swipeDataHelpers[index].rtime = 0.5f;
                if (swipeDataHelpers[index].touchUpPosition.y >= 225) {
                    return 4;
                }
                if (swipeDataHelpers[index].touchUpPosition.y <= 30) {
                    return 3;
                }
                if (swipeDataHelpers[index].touchUpPosition.x >= 225) {
                    return 1;
                }
                if (swipeDataHelpers[index].touchUpPosition.x <= 30) {
                    return 2;
                }
            }
            return 0;
        }
        else {
            swipeDataHelpers[index].endTime = System.currentTimeMillis();
            // On release, the last held direction is returned once, and then the helper is reset.
            // A release whose down position counts as zero returns 0.
            int ret = !swipeDataHelpers[index].touchDownPosition.isZeroValue()
                    ? swipeDataHelpers[index].swipeDirectionState : 0;
            swipeDataHelpers[index].reset();
            return ret;
        }
    }

    /**
     * Detects a quick flick. While the finger is down, it returns 0 and tracks the first and last
     * positions. On release, it returns a direction code only if the touch lasted at most 270 ms.
     * It uses helpers 2 and 3.
     */
    private static int getSwipeDirection(final int x , final int y, int index){
        swipeDataHelpers[index + 2].touchPosition = new Utils.Position(x , y, 0);
        if(!swipeDataHelpers[index + 2].touchPosition.isZeroValue()){
            if(!swipeDataHelpers[index + 2].touchClock){
                swipeDataHelpers[index + 2].startTime = System.currentTimeMillis();
                swipeDataHelpers[index + 2].touchDownPosition = swipeDataHelpers[index + 2].touchPosition;
                swipeDataHelpers[index + 2].touchClock = true;
            }
            // The latest touched position becomes the end point of the flick. The down position
            // stays fixed.
            swipeDataHelpers[index + 2].touchUpPosition = swipeDataHelpers[index + 2].touchPosition;
        }
        else {
            int ret = 0;
            swipeDataHelpers[index + 2].endTime = System.currentTimeMillis();
            // For example, with start at t=1000 and release at t=1200, 200 ≤ 270 so the move is
            // measured. A release at t=1300 gives 300 and returns 0.
            if( swipeDataHelpers[index + 2].endTime - swipeDataHelpers[index + 2].startTime <= 270){
                // sub gives the end point minus the start point. For example, from (100,100) to
                // (160,110), the move is (60,10).
                swipeDataHelpers[index + 2].swipeData = swipeDataHelpers[index + 2].touchUpPosition.sub(swipeDataHelpers[index + 2].touchDownPosition);
                // The flags are set when the move exceeds 10 on either axis; a smaller move keeps
                // the cleared flags and gives 0.
                if(Math.abs(swipeDataHelpers[index + 2].swipeData.x) > 10 || Math.abs(swipeDataHelpers[index + 2].swipeData.y) > 10) {
                    // Steepness is the ratio's size, so dx = 20 or -20 with dy = 50 is steep; dx = 0
                    // gives infinity, which is steep too.
                    if (Math.abs((float) (swipeDataHelpers[index + 2].swipeData.y) / swipeDataHelpers[index + 2].swipeData.x) >= 1.732) {
                        swipeDataHelpers[index + 2].isVertical = false;
                        swipeDataHelpers[index + 2].isHorizontal = true;
                    }
                    else {
                        swipeDataHelpers[index + 2].isVertical = true;
                        swipeDataHelpers[index + 2].isHorizontal = false;
                    }

                }


                // With (60,10), the ratio is 10/60 ≈ 0.17, below 1.732, so isVertical is set and x
                // > 0 gives 1. With (5,60), the ratio is 12, so isHorizontal is set and y > 0
                // gives 4.
                if (swipeDataHelpers[index + 2].swipeData.x > 0 && swipeDataHelpers[index + 2].isVertical) {
                    ret = 1;//right
                }else if(swipeDataHelpers[index + 2].swipeData.x < 0 && swipeDataHelpers[index + 2].isVertical){
                    ret = 2;//left
                }  else if(swipeDataHelpers[index + 2].swipeData.y > 0 && swipeDataHelpers[index + 2].isHorizontal){
                    ret = 4;//up
                }else if(swipeDataHelpers[index + 2].swipeData.y < 0 && swipeDataHelpers[index + 2].isHorizontal){
                    ret = 3;//down
                }

            }
            swipeDataHelpers[index + 2].reset();
            return ret;
        }
        return 0;
    }

    /**
     * Lowers the music stream by one step. FLAG_PLAY_SOUND plays the system's volume-change sound.
     */
    public static void turnDownVolume(Context context) {
        if (audioManager == null){
            Log.d(TAG, " AudioManager is null and init it");
            // Only the first context passed in is used. Later calls reuse the cached manager.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            Log.d(TAG, " Volume Down ");
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        }else{
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    /**
     * Raises the music stream by one step, with the same lazy setup and sound as turnDownVolume.
     */
    public static void turnUpVolume(Context context) {
        if (audioManager == null){
            Log.d(TAG, " AudioManager is null and init it");
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            Log.d(TAG, " Volume Up ");
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        }else{
            Log.d(TAG, "  AudioManager is NULL.");
        }
    }

    /**
     * threadType is sent unchanged. A started thread is reported through
     * feedbackControllerThreadStarted and the listener.
     */
    public static void startControllerThread(int controllerIndex, int threadType){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startControllerThread(" + controllerIndex + "," + threadType + ")");
                msCVService.startCVControllerThread(controllerIndex, threadType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerThread cause CvService not binded.");
        }
    }
    public static void stopControllerThread(int controllerIndex, int threadType){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client stopControllerThread(" + controllerIndex + "," + threadType + ")");
                msCVService.stopCVControllerThread(controllerIndex, threadType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopControllerThread cause CvService not binded.");
        }
    }
    /**
     * Defaults to 3 when the service is not connected or the call throws.
     * getControllerKeyEventUnityExt uses the rocker-style swipe only when this returns 4.
     */
    public static int getType(){
        int result = 3;
        if(msCVService != null && serviceBound){
            try {
                result = msCVService.getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * When the service is not connected, the call is logged and dropped.
     */
    public static void SetHeadDataAndPreTime(float[] euler, float pTime){
        if(msCVService != null && serviceBound){
            try {
                msCVService.SetHeadDataAndPreTime(euler, pTime);
            } catch (RemoteException e) {
                // On a RemoteException, it calls SetCenterTransfer with three zeros as the euler
                // angles, the given euler array as the centre, and 3 as controllerNum.
                SetCenterTransfer(new float[]{0f ,0f ,0f}, euler, 3);
            }
        } else {
            Log.d(TAG, "Can not SetHeadDataAndPreTime cause CvService not binded.");
        }
    }

    /**
     * Progress is read by polling getControllerOtaUpdateProgress.
     */
    public static void startControllerOtaUpdate(int controllerIndex, int upgradeByUSB){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startControllerOtaUpdate(" + controllerIndex + "," + upgradeByUSB + ")");
                msCVService.startControllerOtaUpdate(controllerIndex, upgradeByUSB);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startControllerOtaUpdate cause CvService not binded.");
        }
    }

    /**
     * Catches any Exception, not just RemoteException, so runtime errors from the call are printed
     * and swallowed.
     */
    public static void setUnityVersion(String gameObjectVersion){
        if(msCVService != null && serviceBound){
            try {
                msCVService.setUnityVersion(gameObjectVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not setUnityVersion cause CvService not binded.");
        }
    }

    /**
     * Starts reporting for one controller. Reported rates arrive at
     * feedbackControllerBlePacketLossRate, which is empty in this class.
     */
    public static void startBlePacketLossRate(int controllerIndex){
            if(msCVService != null && serviceBound){
                try {
                    Log.d(TAG, "call client startBlePacketLossRate(" + controllerIndex + ")");
                    msCVService.startBlePacketLossRate(controllerIndex);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Can not startBlePacketLossRate cause CvService not binded.");
            }
        }
    public static void stopBlePacketLossRate(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client stopBlePacketLossRate(" + controllerIndex + ")");
                msCVService.stopBlePacketLossRate(controllerIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopBlePacketLossRate cause CvService not binded.");
        }
    }

    /**
     * Sends the index to resetControllerSensor without a reply.
     */
    public static void resetControllerSensorState(int index) {
        if (msCVService != null && serviceBound) {
            try {
                msCVService.resetControllerSensor(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not reset cause CvService not binded.");
        }
    }

    /**
     * false covers not charging, not connected and a failed call alike.
     */
    public static boolean isChargeing(int index){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.isChargeing(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isChargeing cause CvService not binded.");
        }
        return false;
    }

    public static boolean isEnbleTrigger(){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.isEnbleTrigger();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not get isEnbleTrigger cause CvService not binded.");
        }
        return false;
    }

    /**
     * Returns -1 when the progress cannot be read, which lets callers tell it apart from a real
     * progress value such as 0.
     */
    public static int getControllerOtaUpdateProgress(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getControllerOtaUpdateProgress");
                return msCVService.getControllerOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getControllerOtaUpdateProgress cause CvService not binded.");
        }
        return -1;
    }

    /**
     * Returns -1 when the service is not connected or the call fails.
     */
    public static int getStationPairState(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getStationPairState");
                return msCVService.getStationPairState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationPairState cause CvService not binded.");
        }
        return -1;
    }

    public static void startStationOtaUpdate(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startStationOtaUpdate");
                msCVService.startStationOtaUpdate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startStationOtaUpdate cause CvService not binded.");
        }
    }

    /**
     * The firmware path is passed unchanged to the service and is not checked here.
     */
    public static void startCV2StationOtaUpdate(String firmwarePath){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startCV2StationOtaUpdate");
                msCVService.startCV2StationOtaUpdate(firmwarePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2StationOtaUpdate cause CvService not binded.");
        }
    }

    public static int getStationOtaUpdateProgress(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client getStationOtaUpdateProgress");
                return msCVService.getStationOtaUpdateProgress();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not getStationOtaUpdateProgress cause CvService not binded.");
        }
        return -1;
    }
    public static void resetHeadSensorForController(){
        if(msCVService != null && serviceBound){
            try {
                msCVService.resetHeadSensorForController();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
        }
    }

    /**
     * Like startCV2StationOtaUpdate, this passes the firmware path unchanged, together with the
     * USB flag.
     */
    public static void startCV2ControllerOtaUpdate(int controllerIndex, int upgradeByUSB, String firmwarePath){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startCV2ControllerOtaUpdate(" + controllerIndex + "," + upgradeByUSB + ")");
                msCVService.startCV2ControllerOtaUpdate(controllerIndex, upgradeByUSB, firmwarePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startCV2ControllerOtaUpdate cause CvService not binded.");
        }
    }

    public static void resetStationPower(){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client ResetStationPower");
                msCVService.resetStationPower();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not ResetStationPower cause CvService not binded.");
        }
    }
    /**
     * Returns 0 on failure, unlike the -1 used by most int getters in this class.
     */
    public static int getControllerAbility(int controllerIndex){
        if(msCVService != null && serviceBound){
            try {
                return msCVService.GetControllerDofAbilityState(controllerIndex);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "Can not getcontrollerdofability cause CvService not binded.");
        }
        return 0;

    }

    /**
     * The version comes back through feedbackControllerNDIVersion, which does nothing in this
     * class.
     */
    public static void getNDIVersion(int deviceIndex){
        if(msCVService != null && serviceBound){
            try {
                msCVService.getNDIVersion(deviceIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {

            Log.d(TAG, "Can not get getNDIVersion cause CvService not binded.");
        }
    }

    /**
     * Sends the index to the service's startPairingMode. stopCV2PairingMode is the matching call
     * to end it.
     */
    public static void startCV2PairingMode(int index){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client startParingMode");
                msCVService.startPairingMode(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not startParingMode cause CvService not binded.");
        }
    }

    public static void stopCV2PairingMode(int index){
        if(msCVService != null && serviceBound){
            try {
                Log.d(TAG, "call client stopParingMode");
                msCVService.stopPairingMode(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Can not stopParingMode cause CvService not binded.");
        }
    }

}
