package com.evvirex.larkcore.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvirex.larkcore.LarkCoreClient;
import com.evvirex.larkcore.appserver.AppServerStub;
import com.evvirex.larkcore.request.AppListItem;
import com.evvirex.larkcore.request.Base;
import com.evvirex.larkcore.request.EnterAppliInfo;
import com.evvirex.larkcore.request.GetAppliList;
import com.evvirex.larkcore.request.PageInfo;
import com.quasavex.cvclient.ButtonNum;
import com.quasavex.cvclient.CVController;
import com.quasavex.cvclient.CVControllerManager;
import com.quasavex.picovrlib.cvcontrollerclient.ControllerServiceHost;
import com.quasavex.picovrlib.cvcontrollerlib.ControllerServiceStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One app's use of the library, with Robolectric as its host: list the apps, try to enter one,
 * stream from the app server, and read the VR controller. It prints what comes back at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class LarkCoreExample {
    /**
     * Two records, so apps.get(0) below is the museum entry; total arrives as a string while the
     * other counts are numbers.
     */
    private static final String APPS = "{\"code\":200,\"message\":\"\",\"result\":{\"current\":1,\"size\":2,"
            + "\"total\":\"2\",\"pages\":1,\"records\":["
            + "{\"appliId\":\"museum\",\"appliName\":\"Museum tour\",\"instanceMax\":4,\"runCnt\":1},"
            + "{\"appliId\":\"factory\",\"appliName\":\"Factory training\",\"instanceMax\":2,\"runCnt\":0}]}}";

    @Test
    public void run() throws Exception {
        // the platform's web server, played on this machine
        MockWebServer webServer = new MockWebServer();
        // Routes by path: the app list request gets APPS, and every other request gets a success
        // reply whose result is the text task-museum.
        webServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getPath().contains("/appli/getAppliList") ? APPS
                        : "{\"code\":200,\"message\":\"\",\"result\":\"task-museum\"}";
                return new MockResponse().setBody(body);
            }
        });
        webServer.start();
        // Points the library's web requests at the mock server; this has to happen before the
        // first request below.
        Base.setServerAddr(webServer.getHostName() + ":" + webServer.getPort());

        List<AppListItem> apps = new ArrayList<>();
        // The list is read straight after getAppliListSync returns, with no latch, so its
        // callbacks must already have run by then.
        new GetAppliList(new GetAppliList.Callback() {
            @Override public void onFail(String msg) { System.out.println("app list failed: " + msg); }
            @Override public void onSuccess(List<AppListItem> items) { apps.addAll(items); }
            @Override public void onPageInfoChange(PageInfo pageInfo) {
                System.out.println("page " + pageInfo.getPageNum() + " of " + pageInfo.getPages());
            }
        }).getAppliListSync();
        for (AppListItem app : apps) {
            System.out.println("app " + app.getAppliId() + ": " + app.getAppliName() + ", " + app.getRunCnt() + " running");
        }
        // If the list request failed, apps is empty and this throws IndexOutOfBoundsException.
        AppListItem first = apps.get(0);

        // Both outcomes count down, so the await below returns as soon as enterApp answers either
        // way.
        CountDownLatch refused = new CountDownLatch(1);
        new EnterAppliInfo(new EnterAppliInfo.Callback() {
            @Override public void onFail(String msg) { System.out.println("enter " + first.getAppliId() + ": " + msg); refused.countDown(); }
            @Override public void onSuccess(EnterAppliInfo.Config config) { System.out.println("entered " + config); refused.countDown(); }
        }, "02:00:00:00:00:01").enterApp(first);
        refused.await(5, TimeUnit.SECONDS);

        // the app server's stand-in, running the first app's task
        AppServerStub appServer = new AppServerStub(new int[] {3, 2, 7, 0}, 9000);
        // Registers the task that the config below names; 7 is the user id reported to
        // onLoginSuccess.
        appServer.addTask("task-museum", 7);
        appServer.start();
        EnterAppliInfo.Config config = new EnterAppliInfo.Config();
        config.appilId = first.getAppliId();
        config.taskId = "task-museum";
        config.appServer = appServer.host();
        config.appPort = appServer.port();

        CountDownLatch streaming = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        LarkCoreClient client = new LarkCoreClient(new LarkCoreClient.LarkCoreClientEvents() {
            @Override public void onChooseAppServerIpFinished(String ip) { System.out.println("app server " + ip); }
            @Override public void onConnected() { System.out.println("connected"); }
            @Override public void onClose() { System.out.println("closed"); }
            @Override public void onError(String desc) { System.out.println("error " + desc); }
            @Override public void onSyncTask() { }
            @Override public void onLoginSuccess(int uid) { System.out.println("logged in as " + uid); }
            @Override public void onWebRtcOfferAnswer(String type, String sdp) {
                // The line breaks are replaced with ' | ' so that each answer prints on one line.
                System.out.println(type + ": " + sdp.replace("\r\n", " | "));
                answered.countDown();
            }
            @Override public void onWebRtcIcecandidate(String mid, int index, String candidate) {
                System.out.println("ice candidate " + mid + " " + index + " " + candidate);
            }
            @Override public void onAllowStreaming() { System.out.println("streaming allowed"); streaming.countDown(); }
            @Override public void onAllowVrStreaming(int port) { System.out.println("VR streaming allowed on port " + port); streaming.countDown(); }
            @Override public void onAppClose() { System.out.println("app closed"); }
        });
        // The await right after this call is what keeps the offer from going out before streaming
        // is allowed.
        client.connect(config);
        streaming.await(5, TimeUnit.SECONDS);
        client.sendSdp("offer", "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\n");
        answered.await(5, TimeUnit.SECONDS);
        // The pauses let trailing callbacks such as ICE candidates print, and let close finish
        // before both servers shut down.
        Thread.sleep(200);
        client.close();
        Thread.sleep(200);
        appServer.shutdown();
        webServer.shutdown();

        // the headset's controller service, its stand-in installed and bound
        Application app = RuntimeEnvironment.getApplication();
        ControllerServiceStub service = ControllerServiceHost.install();
        service.mainControllerIndex = 1;
        service.controllers[1].connectionState = 1;
        CVControllerManager manager = new CVControllerManager(app);
        manager.bindService();
        // Runs the binding callbacks that Robolectric queued on the main looper, so the connection
        // is set up before getMainController is called.
        shadowOf(Looper.getMainLooper()).idle();
        CVController main = manager.getMainController();
        System.out.println("main controller " + main.getSerialNum() + ", connected " + main.getConnectState());
        service.controllers[1].keyEvents[3] = 1;
        manager.updateControllerData(new float[] {0, 0, 0, 1, 0, 1.6f, 0});
        System.out.println("app button pressed: " + main.getButtonState(ButtonNum.app));
        // Unbinding ends the controller stage; nothing is read from the manager after this.
        manager.unbindService();
    }
}
