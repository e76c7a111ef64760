/*
 * Tests the static ControllerClient wrappers against a ControllerServiceStub installed by
 * ControllerServiceHost. While unbound, the getters shown return fixed defaults. bind installs the
 * stub, binds with no callback and idles the main looper so the connection completes; after that,
 * the getters read the stub's fields. The Unity key-event tests go through keys, which writes
 * controller 0's slots and returns the 67 derived values. Each call is one sample, so press,
 * release, click, long press, swipes and touch regions come from the order of calls and the real
 * time between them. The service is unbound after each test.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStub;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ControllerClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ControllerServiceStub service;

    private void bind() {
        service = ControllerServiceHost.install();
        ControllerClient.registerBindCallback(null);
        ControllerClient.bindControllerService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbind() {
        ControllerClient.unbindControllerService(app);
    }

    @Test
    public void wrappersGiveDefaultsUnboundAndTheServiceAnswersBound() throws Exception {
        assertFalse(ControllerClient.isControllerServiceExisted(app));
        // The unbound defaults are type 3; -1 for connection state, main index and channel; 0 for
        // ability; zeroed keys and sensor; and an identity head pose.
        assertEquals(3, ControllerClient.getType());
        assertEquals(-1, ControllerClient.getControllerConnectionState(0));
        assertEquals(-1, ControllerClient.getMainControllerIndex());
        assertEquals(0, ControllerClient.getControllerAbility(1));
        assertEquals(-1, ControllerClient.getControllerChannel(0));
        assertArrayEquals(new int[9], ControllerClient.getControllerKeyEvent(0));
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 0}, ControllerClient.getHeadSensorState(), 0);
        assertArrayEquals(new float[7], ControllerClient.getControllerSensorState(0), 0);

        bind();
        assertTrue(ControllerClient.isControllerServiceExisted(app));
        // Stub fields changed after binding show up in the next call without more idling, so
        // values are read from the service on each call.
        service.type = 4;
        service.mainControllerIndex = 1;
        service.controllers[1].connectionState = 1;
        service.controllers[1].ability = 2;
        service.controllers[1].keyEvents[7] = 200;
        service.controllers[1].acceleration = new float[] {0, 9.8f, 0};
        assertEquals(4, ControllerClient.getType());
        assertEquals(1, ControllerClient.getMainControllerIndex());
        assertEquals(1, ControllerClient.getControllerConnectionState(1));
        assertEquals(2, ControllerClient.getControllerAbility(1));
        assertEquals(200, ControllerClient.getControllerKeyEvent(1)[7]);
        assertArrayEquals(new float[] {0, 9.8f, 0}, ControllerClient.getControllerAcceleration(1), 0);
        ControllerClient.setControllerChannel(1, 5);
        assertEquals(5, ControllerClient.getControllerChannel(1));
        // The home-key setting is forwarded to the service.
        ControllerClient.setIsEnbleHomeKey(false);
        assertEquals(false, service.homeKeyEnabled);

        ControllerClient.unbindControllerService(app);
        // After unbinding, the type falls back to the default 3.
        assertEquals(3, ControllerClient.getType());

        // an unbind before the service has connected releases the binding too
        ControllerClient.bindControllerService(app);
        ControllerClient.unbindControllerService(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void boundaryNeedsBothSeeThroughProperties() {
        // The boundary is on only while both properties are "1"; either one at "0" turns it off.
        ShadowSystemProperties.override("persist.pvrcon.seethrough.enable", "0");
        ShadowSystemProperties.override("pvr.config.seethrough.enable", "1");
        assertFalse(ControllerClient.getBoundaryEnableStatus());
        ShadowSystemProperties.override("persist.pvrcon.seethrough.enable", "1");
        assertTrue(ControllerClient.getBoundaryEnableStatus());
        ShadowSystemProperties.override("pvr.config.seethrough.enable", "0");
        assertFalse(ControllerClient.getBoundaryEnableStatus());
    }

    /** The 67 values for controller 0 after its keys, trigger and touch are set so. */
    private int[] keys(int x, int y, int touch, int app, int trigger) {
        // This writes into the stub's live array, so a value stays in place for later calls until
        // it is overwritten.
        int[] keyEvents = service.controllers[0].keyEvents;
        keyEvents[0] = x;
        keyEvents[1] = y;
        keyEvents[4] = touch;
        keyEvents[3] = app;
        keyEvents[7] = trigger;
        return ControllerClient.getControllerKeyEventUnityExt(0);
    }

    @Test
    public void unityKeyEventsReportPressReleaseClickAndLongPress() throws Exception {
        bind();
        // A first all-zero sample sets the baseline, so the next call sees a change.
        keys(0, 0, 0, 0, 0);
        // App key slots, as the assertions show: 15 held, 16 pressed in this sample, 17 released
        // in this sample, 18 long press, 19 click. A press gives 1, 1, 0, 0, 0, and the quick
        // release after it gives 0, 0, 1, 0, 1.
        int[] press = keys(0, 0, 0, 1, 0);
        assertArrayEquals(new int[] {1, 1, 0, 0, 0}, Arrays.copyOfRange(press, 15, 20));
        int[] click = keys(0, 0, 0, 0, 0);
        assertArrayEquals(new int[] {0, 0, 1, 0, 1}, Arrays.copyOfRange(click, 15, 20));

        keys(0, 0, 0, 1, 0);
        // Holding 550 ms makes the next sample report a long press in slot 18. The release that
        // follows reports 17 but no click in 19.
        Thread.sleep(550);
        assertEquals(1, keys(0, 0, 0, 1, 0)[18]);
        assertEquals(0, keys(0, 0, 0, 1, 0)[18]);   // reported once
        int[] release = keys(0, 0, 0, 0, 0);
        assertEquals(1, release[17]);
        assertEquals(0, release[19]);

        // the trigger counts as pressed above 170
        assertEquals(0, keys(0, 0, 0, 0, 170)[35]);
        int[] trigger = keys(0, 0, 0, 0, 171);
        assertEquals(1, trigger[35]);
        assertEquals(1, trigger[36]);
    }

    @Test
    public void unityKeyEventsReportSwipesAndTouchRegions() {
        bind();
        // A baseline sample with the pad untouched.
        keys(0, 0, 0, 0, 0);
        // a flick: down, moved up and right within 270 ms, released
        keys(100, 100, 1, 0, 0);
        // While touched, slot 66 gives the region: x 200 gives 1, x 40 gives 2, and 130, 160 gives
        // 0. On release, slot 65 reports the gesture, 4 for this quick move.
        assertEquals(1, keys(200, 100, 1, 0, 0)[66]);      // right edge region
        assertEquals(2, keys(40, 100, 1, 0, 0)[66]);
        assertEquals(0, keys(130, 160, 1, 0, 0)[66]);      // centre
        assertEquals(4, keys(0, 0, 0, 0, 0)[65]);
        // a straight swipe to the right, and a steep one down whose x moves the other way
        keys(100, 100, 1, 0, 0);
        // A move of +70 in x and +2 in y gives 1 on release. A move of +15 in x and -60 in y gives
        // 3.
        keys(170, 102, 1, 0, 0);
        assertEquals(1, keys(0, 0, 0, 0, 0)[65]);
        keys(100, 100, 1, 0, 0);
        keys(115, 40, 1, 0, 0);
        assertEquals(3, keys(0, 0, 0, 0, 0)[65]);

        // the rocker (type 4): an edge held, then released to its rest at 128, 128
        service.type = 4;
        // Under type 4, holding at 128, 240 reports no gesture in slot 65. Returning to 128, 128
        // with touch off reports 4.
        assertEquals(0, keys(128, 240, 1, 0, 0)[65]);
        assertEquals(4, keys(128, 128, 0, 0, 0)[65]);
    }
}
