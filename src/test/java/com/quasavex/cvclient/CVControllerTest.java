/*
 * Tests the left CVController, serial 0, read through a CVControllerManager bound to the stub
 * service with that controller connected. Each test sets fields of the stub's controller 0 through
 * state. It then calls updateData with the head pose HEAD, or updateConnectState after changing
 * type, ability or connection, and reads buttons, trigger, battery, touch, pose or prediction back
 * from the controller. press writes one key slot and runs one update, so long presses and held
 * volume keys depend on how many updates run and on real sleeps between them. Before each test,
 * setUp turns on the manager's static is6dof and isNeck flags.
 */
package com.quasavex.cvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.psmart.vrlib.QuasavexSDK;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerClient;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerServiceHost;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStub;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CVControllerTest {
    /**
     * The pose layout used throughout is a quaternion x, y, z, w in slots 0 to 3, then a position
     * in slots 4 to 6. This one is the identity rotation with a head at 0.1, 1.6, 0.2, which the
     * 3DoF arm positions are offset by.
     */
    private static final float[] HEAD = {0, 0, 0, 1, 0.1f, 1.6f, 0.2f};

    private final Application app = RuntimeEnvironment.getApplication();
    private ControllerServiceStub service;
    private CVControllerManager manager;
    private CVController left;
    private ControllerServiceStub.Controller state;

    @Before
    public void bindConnectedLeftController() {
        service = ControllerServiceHost.install();
        service.controllers[0].connectionState = 1;
        manager = new CVControllerManager(app);
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        left = manager.getLeftController();
        state = service.controllers[0];
        // The flags are static on the manager, so they are set again here before every test.
        CVControllerManager.is6dof = true;
        CVControllerManager.isNeck = true;
    }

    @After
    public void unbind() {
        manager.unbindService();
    }

    private void press(int key, int value) {
        state.keyEvents[key] = value;
        left.updateData(HEAD);
    }

    @Test
    public void buttonsAndTriggerOfAConnectedController() {
        // The key slots, as the reads below show, are 0 and 1 for touch x and y, 3 app, 4 click, 7
        // trigger and 8 battery. Type 4 is picked up by updateConnectState, and from then on the
        // A/X and B/Y buttons come from cv2KeyEvents.
        state.keyEvents = new int[] {10, 20, 0, 1, 1, 0, 0, 180, 90};
        state.cv2KeyEvents = new int[] {1, 0, 1, 0};
        service.type = 4;
        left.updateConnectState();
        left.updateData(HEAD);
        assertTrue(left.getButtonState(ButtonNum.app));
        assertTrue(left.getButtonState(ButtonNum.click));
        assertFalse(left.getButtonState(ButtonNum.home));
        assertTrue(left.getButtonState(ButtonNum.buttonAX));
        assertFalse(left.getButtonState(ButtonNum.buttonBY));
        assertEquals(180, left.getTriggerNum());
        assertEquals(90, left.getBatteryLevel());
        assertArrayEquals(new int[] {10, 20}, left.getTouchPad());

        // Once the service marks the controller shut down, updateConnectState clears the buttons
        // and the trigger.
        service.setControllerShutdown(0);
        left.updateConnectState();
        assertFalse(left.getButtonState(ButtonNum.app));
        assertEquals(0, left.getTriggerNum());
    }

    @Test
    public void shortHomePressStartsTheLauncherLongOneResetsTheSensorsOnce() throws Exception {
        // A press and a release with no wait between them count as a short press. The started
        // intent is the home launcher, marked as coming from the home key.
        press(2, 1);
        press(2, 0);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.getBooleanExtra(ControllerClient.EXTRA_FROM_HOME_KEY, false));

        // The main sensor is preset to a non-identity pose, so that a reset shows up as a return
        // to the identity pose.
        QuasavexSDK.setMainSensor(0.5f, 0, 0, 0.5f, 1, 2, 3);
        press(2, 1);
        // Holding past 550 ms makes a long press. The two further updates while held and the
        // release cause only one reset of sensor 0 and no launcher start.
        Thread.sleep(550);
        press(2, 1);
        press(2, 1);
        press(2, 0);
        assertEquals(List.of(0), service.sensorResets);
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0}, QuasavexSDK.GetMainSensor(), 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void volumeKeyHeldForTenUpdatesStepsTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from volume 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Nine held updates of key 5 leave the volume at 5, and the tenth steps it up to 6. After
        // release, ten held updates of key 6 step it back down to 5.
        for (int i = 0; i < 9; i++) {
            press(5, 1);
        }
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(5, 1);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(5, 0);
        for (int i = 0; i < 10; i++) {
            press(6, 1);
        }
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void threeDofPoseComesFromTheArmModelForEachJoint() {
        // Ability 1, once applied by updateConnectState, makes the pose come from the arm model.
        state.ability = 1;
        left.updateConnectState();
        left.setHandness(0);
        // pointer, wrist, elbow, shoulder of a right arm held level, z reversed
        float[][] joints = {{0.2f, -0.45f, 0.15f}, {0.2f, -0.45f, 0.1f}, {0.2f, -0.45f, -0.15f}, {0.15f, -0.15f, 0}};
        // Joints 0 to 3 are pointer, wrist, elbow and shoulder. The orientation stays identity,
        // and the position is the joint offset plus HEAD's position; the pointer, for example, is
        // 0.2+0.1, -0.45+1.6, 0.15+0.2.
        for (int joint = 0; joint < 4; joint++) {
            left.SetArmJoint(joint);
            left.updateData(HEAD);
            assertArrayEquals(new float[] {0, 0, 0, 1}, left.getOrientation(), 0);
            float[] expected = {joints[joint][0] + HEAD[4], joints[joint][1] + HEAD[5], joints[joint][2] + HEAD[6]};
            assertArrayEquals("joint " + joint, expected, left.getPosition(), 1e-5f);
        }

        // 3DoF neck: the tracking origin instead of the head position
        manager.isReal6Dof_and_Neck(false, true);
        QuasavexSDK.setUE3DofTrackingOriginPy(0.3f);
        left.SetArmJoint(3);
        left.updateData(HEAD);
        assertArrayEquals(new float[] {0.15f, 0.15f, 0}, left.getPosition(), 1e-5f);
    }

    @Test
    public void sixDofPoseIsTheServicePose() {
        // The service gives position in millimetres, and it is divided by 1000: 100 becomes 0.1,
        // 1500 becomes 1.5 and -250 becomes -0.25. The orientation passes through unchanged.
        state.sensorState = new float[] {0, 0.6f, 0, 0.8f, 100, 1500, -250};
        left.updateData(HEAD);
        assertArrayEquals(new float[] {0, 0.6f, 0, 0.8f}, left.getOrientation(), 0);
        assertArrayEquals(new float[] {0.1f, 1.5f, -0.25f}, left.getPosition(), 1e-5f);
    }

    @Test
    public void predictionIsScaledToMetres() {
        // An angular velocity of π rad/s about z over 0.5 s is π/2. The predicted quaternion is
        // therefore 0, 0, sin π/4, cos π/4, and the position 1500, -300, 2000 mm becomes 1.5,
        // -0.3, 2 m.
        state.sensorState = new float[] {0, 0, 0, 1, 1500, -300, 2000};
        state.angularVelocity = new float[] {0, 0, (float) Math.PI};
        float[] predicted = left.getDataPredict(0.5f);
        // a quarter turn about z in half a second
        float half = (float) Math.sqrt(0.5);
        assertArrayEquals(new float[] {0, 0, half, half, 1.5f, -0.3f, 2f}, predicted, 1e-5f);

        // Under type 4 with zero lead time, the position is still converted from millimetres in
        // the same way.
        service.type = 4;
        left.updateConnectState();
        assertArrayEquals(new float[] {1.5f, -0.3f, 2f},
                Arrays.copyOfRange(left.getDataPredict(0), 4, 7), 1e-5f);
    }

    @Test
    public void set2sdkVibrateAndResetReachTheSdkAndTheService() {
        // set2sdk hands the SDK the fixed sensor pose, followed by two more values, which are 1
        // and 12 in this case.
        state.fixedSensorState = new float[] {0, 0, 0.6f, 0.8f, 1, 2, 3};
        state.keyEvents = new int[] {0, 0, 0, 1, 1, 0, 0, 0, 0};
        left.updateData(HEAD);
        left.set2sdk();
        assertArrayEquals(new float[] {0, 0, 0.6f, 0.8f, 1, 2, 3, 1, 12}, QuasavexSDK.getReinPosition(0), 0);

        // The vibration reaches the service as serial 0 with strength 40, and the reset as sensor
        // 0.
        left.setVibrateStrength(40);
        left.resetSensor();
        assertArrayEquals(new int[] {0, 40}, service.vibrations.get(0));
        assertEquals(List.of(0), service.sensorResets);

        // The right controller was never updated, so it hands over the identity pose and zeros.
        manager.getRightController().set2sdk();
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0, 0, 0}, QuasavexSDK.getReinPosition(1), 0);
    }
}
