/*
 * Drives CVControllerManager against a ControllerServiceStub installed by ControllerServiceHost,
 * and records every listener callback as a string in events. bind sets the stub's type, main
 * index, connection states and the VR handness before binding, then idles the main looper so the
 * connection and the thread start can run. mainAndSub turns the main and sub controllers into one
 * string, giving serial then handness for each, and most assertions compare it. The tests cover
 * binding with no service, how main and sub are chosen at thread start and on service changes, the
 * CV2 handness rule, and loss of the service.
 */
package com.quasavex.cvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.psmart.vrlib.VrActivity;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerServiceHost;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStub;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CVControllerManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CVControllerManager manager = new CVControllerManager(app);
    /**
     * A copy-on-write list lets the test read events while callbacks arriving on other threads add
     * to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ControllerServiceStub service;

    {
        // The listener is set in an instance initializer, so it is in place before any test binds.
        manager.setListener(new CVControllerListener() {
            @Override public void onBindSuccess() { events.add("bind"); }
            @Override public void onBindFail() { events.add("bind fail"); }
            @Override public void onConnectStateChanged(int serialNum, int state) { events.add("state " + serialNum + " " + state); }
            @Override public void onThreadStart() { events.add("thread"); }
            @Override public void onMainControllerChanged(int serialNum) { events.add("main " + serialNum); }
            @Override public void onChannelChanged(int serialNum, int channel) { events.add("channel " + serialNum + " " + channel); }
        });
    }

    /**
     * Moves the main looper clock 60 ms ahead and runs whatever falls due, including tasks posted
     * with a delay inside that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }

    /**
     * service stays null until a test calls this, so tests that read service must bind through
     * here first.
     */
    private void bind(int type, int mainIndex, int leftState, int rightState, int handness) {
        service = ControllerServiceHost.install();
        service.type = type;
        service.mainControllerIndex = mainIndex;
        service.controllers[0].connectionState = leftState;
        service.controllers[1].connectionState = rightState;
        VrActivity.setPvrHandness(handness);
        // The stub is configured before bindService, because binding goes on to start the thread,
        // which reads the main index and handness.
        manager.bindService();
        idle();
    }

    /** main's serial number and handness, then sub's */
    private String mainAndSub() {
        return manager.getMainController().getSerialNum() + " " + manager.getMainController().getHandness() + " "
                + manager.getSubController().getSerialNum() + " " + manager.getSubController().getHandness();
    }

    @After
    public void unbind() {
        manager.unbindService();
    }

    @Test
    public void withoutTheServicePackageNothingIsBound() {
        // ControllerServiceHost.install is not called here, so there is no service to bind to, and
        // neither a listener event nor a bound connection appears.
        manager.bindService();
        idle();
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void bindStartsTheThreadAndSetsMainAndSub() throws Exception {
        // Type 3, main index 1, both controllers connected, handness 0. Main is serial 1 with
        // handness 0, and sub is serial 0 with the opposite handness 1. The thread start reaches
        // the service as "start 1 1", along with the version text 2.8.0.0.
        bind(3, 1, 1, 1, 0);
        assertEquals(List.of("bind", "thread"), events);
        assertEquals(List.of("start 1 1"), service.threadCalls);
        assertEquals("2.8.0.0", service.unityVersion);
        assertEquals(1, manager.getLeftController().getConnectState());
        assertEquals("1 0 0 1", mainAndSub());

        // each thread start sets them again from the service's answers
        service.mainControllerIndex = 0;
        // With main index 0 and handness 1, the roles swap: main is serial 0 with handness 1, and
        // sub is serial 1 with handness 0.
        VrActivity.setPvrHandness(1);
        manager.startControllerThread();
        idle();
        assertEquals("0 1 1 0", mainAndSub());

        // Under the CV2 type with only controller 0 connected, sub takes the setting 1 instead of
        // the opposite value.
        service.type = CVControllerManager.CV2_TYPE;
        service.controllers[1].connectionState = 0;
        manager.stopControllerThread();
        manager.startControllerThread();
        idle();
        assertEquals("0 1 1 1", mainAndSub());   // one connected: both take the setting

        // With both connected under CV2, the handness is fixed by serial, so serial 0 gets 1 and
        // serial 1 gets 0; here that matches what the setting would give.
        service.controllers[1].connectionState = 1;
        manager.startControllerThread();
        idle();
        assertEquals("0 1 1 0", mainAndSub());
        // The stop and every start reach the service, so the record holds five calls in order.
        assertEquals(List.of("start 1 1", "start 1 1", "stop 1 1", "start 1 1", "start 1 1"), service.threadCalls);
    }

    @Test
    public void serviceChangesReachTheControllersAndTheListener() throws Exception {
        // Left disconnected and right connected, with main index 0.
        bind(3, 0, 0, 1, 0);
        // A connection change pushed by the service updates the left controller and reports the
        // serial and the new state to the listener.
        service.setConnectState(0, 1);
        idle();
        assertEquals(1, manager.getLeftController().getConnectState());
        assertTrue(events.contains("state 0 1"));

        // Moving main to serial 1 with handness 0 gives "1 0 0 1".
        service.setMainController(1);
        idle();
        assertTrue(events.contains("main 1"));
        assertEquals("1 0 0 1", mainAndSub());

        // The channel change is reported before setControllerChannel returns, without idling the
        // looper.
        service.setControllerChannel(1, 6);
        assertTrue(events.contains("channel 1 6"));

        // the physical index of main and sub
        service.controllers[1].keyEvents[3] = 1;
        // With main now at serial 1, index 0 of the UE key events reads controller 1's key slot 3
        // into slot 15, while index 1 reads controller 0.
        assertEquals(1, manager.getControllerKeyEventUEExt(0)[15]);
        assertEquals(0, manager.getControllerKeyEventUEExt(1)[15]);
    }

    @Test
    public void cv2GivesFixedHandnessOnlyWhileBothAreConnected() throws Exception {
        // CV2 type, main index 0, both controllers disconnected, handness setting 0.
        bind(CVControllerManager.CV2_TYPE, 0, 0, 0, 0);
        service.setConnectState(1, 1);
        idle();
        assertEquals("0 0 1 0", mainAndSub());   // right alone: both take the setting
        // Once both are connected, CV2 fixes the handness by serial regardless of the setting 0.
        service.setConnectState(0, 1);
        idle();
        assertEquals("0 1 1 0", mainAndSub());
        // Both drop, then the left one reconnects alone, so both controllers return to the
        // setting.
        service.setConnectState(1, 0);
        idle();
        service.setConnectState(0, 0);
        idle();
        service.setConnectState(0, 1);
        idle();
        assertEquals("0 0 1 0", mainAndSub());   // left alone
    }

    @Test
    public void handnessChangeFollowsMainAndSub() throws Exception {
        // Main is serial 1 with setting 0, giving "1 0 0 1". After the service changes handness to
        // 1, main gets 1 and sub gets 0.
        bind(3, 1, 1, 1, 0);
        service.setHandness(1);
        idle();
        assertEquals("1 1 0 0", mainAndSub());
    }

    @Test
    public void lossOfTheServiceReportsBindFailAndUnbinds() {
        bind(3, 0, 1, 1, 0);
        // The one bound connection is taken from the shadow application to simulate the service
        // going away.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName("p", "c"));
        idle();
        assertEquals("bind fail", events.get(events.size() - 1));
        // After the loss the manager unbinds itself, leaving no bound connection behind.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // unbound now: binding again works
        manager.bindService();
        idle();
        assertEquals("thread", events.get(events.size() - 1));
    }
}
