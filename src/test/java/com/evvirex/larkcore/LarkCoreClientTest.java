package com.evvirex.larkcore;

import static com.evvirex.larkcore.appserver.AppServerStub.START_VR_STREAM_REQUEST;
import static com.evvirex.larkcore.appserver.AppServerStub.TASK_REQUEST;
import static com.evvirex.larkcore.appserver.AppServerStub.VR_MONITOR_REQUEST;
import static com.evvirex.larkcore.appserver.AppServerStub.WEBRTC_ICE_CANDIDATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvirex.larkcore.appserver.AppServerStub;
import com.evvirex.larkcore.request.Base;
import com.evvirex.larkcore.request.EnterAppliInfo;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Streaming sessions with the app server stand-in, found through a web server that answers
 * GetClientInfo and GetTask and proxies /websocket to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LarkCoreClientTest {
    private static final String OFFER = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=setup:actpass\r\n";

    private final MockWebServer webServer = new MockWebServer();
    private AppServerStub appServer = new AppServerStub(new int[] {3, 2, 7, 0}, 9000);
    /**
     * Tests change this to make GetTask fail; the dispatcher reads it on every request.
     */
    private String getTaskReply = "{\"code\":200,\"message\":\"\",\"result\":\"t9\"}";
    /**
     * One-shot delay: the dispatcher takes it with getAndSet(0), so only the next GetTask reply is
     * slowed.
     */
    private final AtomicLong getTaskDelayMs = new AtomicLong();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Each callback adds one line of text, so tests compare strings such as 'login 7' or 'vr
     * streaming 9000'.
     */
    private final LarkCoreClient client = new LarkCoreClient(new LarkCoreClient.LarkCoreClientEvents() {
        @Override public void onChooseAppServerIpFinished(String ip) { events.add("choose " + ip); }
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onError(String desc) { events.add("error " + desc); }
        @Override public void onSyncTask() { events.add("sync"); }
        @Override public void onLoginSuccess(int uid) { events.add("login " + uid); }
        @Override public void onWebRtcOfferAnswer(String type, String sdp) { events.add(type + " " + sdp); }
        @Override public void onWebRtcIcecandidate(String mid, int index, String candidate) {
            events.add("ice " + mid + " " + index + " " + candidate);
        }
        @Override public void onAllowStreaming() { events.add("streaming"); }
        @Override public void onAllowVrStreaming(int port) { events.add("vr streaming " + port); }
        @Override public void onAppClose() { events.add("app closed"); }
    });

    @Before
    public void setUp() throws Exception {
        // 7 is the user id that comes back as 'login 7'.
        appServer.addTask("t9", 7);
        appServer.start();
        webServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/websocket/")) {
                    return appServer.proxyResponse();
                }
                if (request.getPath().contains("/taskInfo/getTask")) {
                    return new MockResponse().setBody(getTaskReply)
                            .setBodyDelay(getTaskDelayMs.getAndSet(0), TimeUnit.MILLISECONDS);
                }
                // GetClientInfo and every other path get a bare success reply.
                return new MockResponse().setBody("{\"code\":200,\"message\":\"\"}");
            }
        });
        webServer.start();
        Base.setServerAddr(webServer.getHostName() + ":" + webServer.getPort());
    }

    @After
    public void tearDown() throws Exception {
        client.release();
        // Tests switch the app type on the singleton, so it is reset here to keep the next test on
        // VR.
        CloudlarkManager.get().setAppType(CloudlarkManager.APP_TYPE_VR);
        appServer.shutdown();
        webServer.shutdown();
    }

    private EnterAppliInfo.Config config(String taskId) {
        EnterAppliInfo.Config config = new EnterAppliInfo.Config();
        config.taskId = taskId;
        config.appilId = "a1";
        config.appServer = appServer.host();
        config.appPort = appServer.port();
        // 72 and 8000 come back as fields 2 and 3 of the VR stream request.
        config.fps = 72;
        config.bitrateKbps = 8000;
        return config;
    }

    /** The next event, skipping those that start otherwise; fails after five seconds. */
    private String await(String prefix) throws InterruptedException {
        String event;
        // Skipped events are lost, and each poll waits up to five seconds afresh, so the total
        // wait grows whenever an unrelated event arrives.
        while ((event = events.poll(5, TimeUnit.SECONDS)) != null) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    private List<Object> sent(int type) throws InterruptedException {
        AppServerStub.Frame frame = appServer.next(type, 5000);
        return frame == null ? null : frame.fields;
    }

    @Test
    public void vrSessionRunsThroughToVrStreaming() throws Exception {
        // the first GetTask is slow to answer: the next round asks again
        getTaskDelayMs.set(1000);
        client.connect(config("t9"));
        // GetClientInfo and GetTask go out together, in either order
        String requests = webServer.takeRequest().getPath() + " " + webServer.takeRequest().getPath();
        // The client info query carries the task under the key tastId, spelled that way by the
        // client.
        assertTrue(requests, requests.matches(".*/client/info\\?.*tastId=t9.*"));
        assertTrue(requests, requests.matches(".*/taskInfo/getTask\\?.*taskId=t9.*"));
        // Advancing the Robolectric clock by the one-second delay lets the next round go out; the
        // third request is that second GetTask.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(webServer.takeRequest(5, TimeUnit.SECONDS).getPath().contains("/taskInfo/getTask?"));
        assertEquals("choose " + appServer.host(), await("choose"));
        assertEquals("connected", await("connected"));
        assertEquals("login 7", await("login"));
        assertEquals("vr streaming 9000", await("vr"));
        // Waits past the slow first reply; the empty queue shows that its late arrival started no
        // second choose, connect and login sequence.
        Thread.sleep(1200);
        assertEquals("the slow answer starts no second session", "[]", events.toString());

        List<Object> vrRequest = sent(START_VR_STREAM_REQUEST);
        assertEquals(72, vrRequest.get(2));
        assertEquals(8000, vrRequest.get(3));
    }

    @Test
    public void srAndMonitorAppsGetTheirStreamsAndObserversAskAsOb() throws Exception {
        CloudlarkManager.get().setAppType(CloudlarkManager.APP_TYPE_SR);
        EnterAppliInfo.Config observer = config("t9");
        observer.userType = EnterAppliInfo.USER_TYPE_OBSERVER;
        client.connect(observer);
        assertEquals("streaming", await("streaming"));
        assertEquals(1, sent(TASK_REQUEST).get(1));

        client.close();
        await("close");
        // A VR monitor app sends a monitor request carrying the task id, and sends no task request
        // at all.
        CloudlarkManager.get().setAppType(CloudlarkManager.APP_TYPE_VR_MONITOR);
        client.connect(config("t9"));
        assertEquals("streaming", await("streaming"));
        assertEquals("t9", sent(VR_MONITOR_REQUEST).get(0));
        assertTrue(appServer.drain().stream().noneMatch(frame -> frame.type == TASK_REQUEST));
    }

    @Test
    public void proxyChannelReachesTheSameEndAndCarriesKeepAlive() throws Exception {
        EnterAppliInfo.Config config = config("t9");
        // wsProxy 1 sends the channel through the web server's /websocket/host/port path instead
        // of connecting directly.
        config.wsProxy = 1;
        client.connect(config);
        assertEquals("vr streaming 9000", await("vr"));
        client.sendKeepAlive();
        assertEquals("1000", appServer.nextText(5000));
        // Three requests (client info, GetTask and the upgrade) in any order; the surrounding
        // spaces make the path match exactly.
        String requests = webServer.takeRequest().getPath() + " " + webServer.takeRequest().getPath() + " "
                + webServer.takeRequest().getPath() + " ";
        assertTrue(requests, requests.contains(" /websocket/" + appServer.host() + "/" + appServer.port() + " "));
    }

    @Test
    public void webRtcSignallingAndServerNotices() throws Exception {
        client.connect(config("t9"));
        await("vr");
        client.sendSdp("offer", OFFER);
        assertEquals("answer " + OFFER.replace("actpass", "active"), await("answer"));
        assertEquals("ice 0 0 candidate:1 1 udp 2122260223 " + appServer.host() + " 9000 typ host", await("ice"));

        // The candidate goes out with its mid, index and text as three fields, in that order.
        client.sendIceCandidate("video", 1, "candidate:2 1 udp 1 10.0.0.2 5000 typ host");
        assertArrayEquals(new Object[] {"video", 1, "candidate:2 1 udp 1 10.0.0.2 5000 typ host"},
                sent(WEBRTC_ICE_CANDIDATE).toArray());

        // A server-side WebRTC error reaches onError, and process notice 0 reaches onAppClose.
        appServer.sendWebrtcError();
        assertEquals("error server webrtc error", await("error"));
        appServer.sendProcessNotice(0);
        assertEquals("app closed", await("app"));
    }

    @Test
    public void refusedVersionUnknownTaskAndGetTaskFailureReachOnError() throws Exception {
        client.connect(config("t404"));
        assertEquals("error Start Task Error TASK_NOTFOUND", await("error"));

        // A GetTask reply with a non-200 code passes its message on to onError.
        getTaskReply = "{\"code\":500,\"message\":\"task not started\"}";
        client.connect(config("t9"));
        assertEquals("error task not started", await("error"));

        appServer.shutdown();
        appServer = new AppServerStub(new int[] {4, 0, 0, 0}, 9000);
        appServer.start();
        getTaskReply = "{\"code\":200,\"message\":\"\",\"result\":\"t9\"}";
        client.connect(config("t9"));
        assertEquals("error Verson Check Error false", await("error"));
    }

    @Test
    public void addressProbeChoosesAReachableAppServerElseThePublicAddress() throws Exception {
        EnterAppliInfo.Config reachable = config("t9");
        reachable.preferPubOutIp = "public.test";
        client.connect(reachable);
        assertEquals("choose " + appServer.host(), await("choose"));

        EnterAppliInfo.Config unreachable = config("t9");
        unreachable.preferPubOutIp = "public.test";
        // Port 0 picks a free port, and the socket closes when the try block ends, so nothing
        // listens there and the public address is chosen.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable.appPort = closed.getLocalPort();
        }
        client.connect(unreachable);
        assertEquals("choose public.test", await("choose"));
    }

    @Test
    public void closeEndsTheSession() throws Exception {
        client.connect(config("t9"));
        await("vr");
        appServer.drain();
        client.close();
        assertEquals("close", await("close"));
        client.sendSdp("offer", OFFER);
        assertNull(appServer.next(AppServerStub.WEBRTC_OFFER_ANSWER, 300));

        // a session closed while its GetTask is still out
        webServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(getTaskReply).setBodyDelay(300, TimeUnit.MILLISECONDS);
            }
        });
        // Counted before connect, so that only this session's requests are measured.
        int requests = webServer.getRequestCount();
        client.connect(config("t9"));
        // close comes right after connect, while the delayed GetTask is still out.
        client.close();
        // Advancing three seconds would fire any retry still scheduled, and the sleep lets the 300
        // ms replies land; two requests and a lone choose event show the closed session stopped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Thread.sleep(800);
        assertEquals(requests + 2, webServer.getRequestCount());   // GetClientInfo and one GetTask
        assertEquals("[choose " + appServer.host() + "]", events.toString());
    }

    @Test
    public void aChannelConnectedAgainKeepsItsNewSocket() throws Exception {
        // Runs once with the direct channel and once with the proxy channel.
        for (boolean proxy : new boolean[] {false, true}) {
            BlockingQueue<String> seen = new LinkedBlockingQueue<>();
            SocketChannelObserver observer = new SocketChannelObserver() {
                @Override public void onOpen() { seen.add("open"); }
                @Override public void onClose() { seen.add("close"); }
                @Override public void onError(String error) { seen.add("error " + error); }
                @Override public void onMessage(String text) { }
                @Override public void onMessage(byte[] bytes) { }
            };
            SocketChannelBase channel = proxy ? new WebSocketProxyChannel(observer) : new WebSocketChannel(observer);
            channel.connect(appServer.host(), "", appServer.port());
            assertEquals("open", seen.poll(5, TimeUnit.SECONDS));
            // The second connect replaces the socket that is already open.
            channel.connect(appServer.host(), "", appServer.port());
            assertEquals("open", seen.poll(5, TimeUnit.SECONDS));
            // the replaced socket's close comes in meanwhile, and is not the channel's
            assertNull(seen.poll(500, TimeUnit.MILLISECONDS));
            assertTrue(channel.isConnected());
            channel.send(new ProtoWrap.VersionCheck(3, 2, 7, 0).toByteArray());
            assertEquals(3, sent(AppServerStub.VERSION_CHECK).get(0));
            channel.close();
        }
    }

    @Test
    public void codecRejectsAFrameWithAnotherMagic() {
        byte[] frame = new ProtoWrap.VersionCheck(3, 2, 7, 0).toByteArray();
        // Flipping the lowest bit of the first byte changes the frame's magic, so the type reads
        // MSG_NOT_SET and both parsers return null.
        frame[0] ^= 1;
        assertEquals(ProtoWrap.ToClientMessageType.MSG_NOT_SET, ProtoWrap.getNotificationTypeFromByteArray(frame));
        assertNull(ProtoWrap.VersionCheckResponse.parse(frame));
        assertNull(ProtoWrap.StartStreamResponse.parse(frame));
        // A three-byte frame parses to null as well.
        assertNull(ProtoWrap.WebrtcOfferAnswer.parse(new byte[3]));
    }
}
